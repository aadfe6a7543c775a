package com.mj.sdk.constants;

/**
 * URL接口常量
 */
public class UrlConstants {

    /**
     * Both base URLs end with a slash, so the endpoint paths below are appended without one. The
     * system properties mj.sdk.api_url and mj.sdk.pay_url replace them (tests and runs point them
     * at a local server).
     */
    private static final String API_URL = System.getProperty("mj.sdk.api_url", "https://api.sdk.example/");
    private static final String PAY_URL = System.getProperty("mj.sdk.pay_url", "https://pay.sdk.example/");

    public static final String INIT = API_URL + "construct/init";
    public static final String GET_RANDOM_ACCOUNT = API_URL + "user/init";
    public static final String USER_REGISTER = API_URL + "user/reg";
    public static final String RESET_PASSWORD = API_URL + "user/resetPwd";
    public static final String CHANGE_PASSWORD = API_URL + "safe/modifyPwd";
    public static final String EMAIL_REGISTER = API_URL + "user/emailReg";
    public static final String ACTIVE = API_URL + "user/active";
    public static final String LOGOUT = API_URL + "safe/quit";
    public static final String USER_LOGIN = API_URL + "user/login";
    public static final String FB_LOGIN = API_URL + "user/facebookLogin";
    public static final String GOOGLE_LOGIN = API_URL + "user/googleLogin";
    public static final String EMAIL_VERIFY_CODE = API_URL + "user/sendEmailCode";
    public static final String BIND_EMAIL = API_URL + "safe/bind";
    public static final String ROLE_INFO = API_URL + "user/role";
    /**
     * Ends with game_id= and no value; the game id must be appended to complete the URL.
     */
    public static final String AGREEMENT_URL = API_URL + "?ct=jump&ac=agreement&game_id=";
    /**
     * Order and verification endpoints use the separate pay host.
     */
    public static final String ORDER_URL = PAY_URL + "order/goPay";
    public static final String GOOGLE_VERIFY_URL = PAY_URL + "order/googleVerify";
}
