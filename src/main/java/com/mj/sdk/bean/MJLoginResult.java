/*
 * Immutable pair of a user id and a code, both fixed at construction with no setters; toString
 * prints them in quoted form.
 */
package com.mj.sdk.bean;

/**
 * log in successful result
 */
public class MJLoginResult {
    private final String uid;
    private final String code;

    public MJLoginResult(String uid, String code) {
        this.uid = uid;
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MJUserInfo{" +
                "uid='" + uid + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
