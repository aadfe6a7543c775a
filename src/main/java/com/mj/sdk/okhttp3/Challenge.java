/*
 * Immutable value holding an authentication scheme and realm; two instances are equal when both
 * fields match, with null allowed in each.
 */
package com.mj.sdk.okhttp3;

import com.mj.sdk.okhttp3.internal.Util;

/**
 * 身份验证请求
 */
public final class Challenge {
    private final String scheme;
    private final String realm;

    public Challenge(String scheme, String realm) {
        this.scheme = scheme;
        this.realm = realm;
    }

    /**
     * 返回身份验证方案
     */
    public String scheme() {
        return scheme;
    }

    /**
     * 返回领域
     */
    public String realm() {
        return realm;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Challenge
                && Util.equal(scheme, ((Challenge) o).scheme)
                && Util.equal(realm, ((Challenge) o).realm);
    }

    @Override
    public int hashCode() {
        // Starts from 29 and folds in realm, then scheme, with factor 31; a null field adds 0, so
        // equal objects get equal codes.
        int result = 29;
        result = 31 * result + (realm != null ? realm.hashCode() : 0);
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For example, scheme Basic and realm x give: Basic realm="x".
        return scheme + " realm=\"" + realm + "\"";
    }
}
