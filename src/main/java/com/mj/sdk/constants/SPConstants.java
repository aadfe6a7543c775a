/*
 * Key names for stored preferences; InitController reads and writes ACTIVATE_KEY as a boolean to
 * remember device activation.
 */
package com.mj.sdk.constants;

/**
 * Sp存储常量
 */
public class SPConstants {
    public static final String UUID_KEY = "uuid_key";
    public static final String ACTIVATE_KEY = "activate_key";
    /**
     * 缓存用户登录的账号密码
     */
    public static final String ACCOUNT_INFO_KEY = "accountInfo";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
}
