package com.mj.sdk.constants;

/**
 * 描述：获取AndroidManifest中自定义的<meta-data>标签值常量
 */
@SuppressWarnings("WeakerAccess")
public class XMLConstants {

    /** 游戏ID */
    public static final String MG_GAME_ID = "MG_GAME_ID";
    /** 游戏key */
    public static final String MG_GAME_KEY = "MG_GAME_KEY";
    /** 渠道ID */
    public static final String MG_CHANNEL_ID = "MG_CHANNEL_ID";
    /** 包名 */
    public static final String MG_PACKAGE_NAME = "MG_PACKAGE_NAME";
    /** 包版本号 */
    public static final String MG_PACKAGE_VERSION = "MG_PACKAGE_VERSION";
    /** sdk版本号 */
    public static final String MG_SDK_VERSION = "MG_SDK_VERSION";
}
