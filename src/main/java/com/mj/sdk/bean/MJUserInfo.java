/*
 * Holds a logged-in user's id, code, account name and SDK token, which are fixed at construction,
 * plus an email-bound flag that alone can change afterwards.
 */
package com.mj.sdk.bean;

/**
 * 描述：登录成功后的用户信息
 */
public class MJUserInfo {
    private final String uid;
    private final String code;
    private final String account;
    private final String sdkToken;
    /**
     * Not final, unlike the other four fields, so setBindEmail can flip it after construction.
     */
    private boolean isBindEmail;

    public MJUserInfo(String uid, String code, String account, String sdkToken, boolean isBindEmail) {
        this.uid = uid;
        this.code = code;
        this.account = account;
        this.sdkToken = sdkToken;
        this.isBindEmail = isBindEmail;
    }

    public String getUid() {
        return uid;
    }

    public String getCode() {
        return code;
    }

    public String getAccount() {
        return account;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public boolean isBindEmail() {
        return isBindEmail;
    }

    public void setBindEmail(boolean isBindEmail) {
        this.isBindEmail = isBindEmail;
    }

    @Override
    public String toString() {
        // The string includes the token but leaves out the email-bound flag.
        return "MJUserInfo{" +
                "uid='" + uid + '\'' +
                ", code='" + code + '\'' +
                ", account='" + account + '\'' +
                ", sdkToken='" + sdkToken + '\'' +
                '}';
    }
}
