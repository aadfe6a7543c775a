package com.mj.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 功能: 资源相关的工具类
 */
public final class ResourcesUtil {

    /**
     * 通过R文件读取布局当中的layout
     *
     * @param cxt    上下文
     * @param layout 当前需要设置的布局的名字
     * @return 布局当中layout的ID
     */
    public static int getLayoutId(Context cxt, String layout) {
        return getResourcesId(cxt, "layout", layout);
    }

    /**
     * 通过R文件读取控件id
     *
     * @param cxt 上下文
     * @param id  控件的名字
     * @return 布局当中layout的控件ID
     */
    public static int getViewId(Context cxt, String id) {
        return getResourcesId(cxt, "id", id);
    }

    /**
     * 通过R文件读取图片
     *
     * @param cxt       上下文
     * @param drawable 图片的名字
     * @return 图片的ID
     */
    public static int getDrawableId(Context cxt, String drawable) {
        return getResourcesId(cxt, "drawable", drawable);
    }

    /**
     * 通过R文件读取颜色值
     *
     * @param cxt   上下文
     * @param color 颜色值
     * @return 颜色的ID
     */
    public static int getColorId(Context cxt, String color) {
        return getResourcesId(cxt, "color", color);
    }

    /**
     * 通过R文件读取字符串
     *
     * @param cxt    上下文
     * @param string 字符串的名字
     * @return 字符串的ID
     */
    public static int getStringId(Context cxt, String string) {
        return getResourcesId(cxt, "string", string);
    }

    /**
     * @param cxt  上下文
     * @param anim 动画的名字
     * @return 动画的ID
     */
    public static int getAnimId(Context cxt, String anim) {
        return getResourcesId(cxt, "anim", anim);
    }

    /**
     * @param cxt  上下文
     * @param attr 属性的名字
     * @return 属性的ID
     */
    public static int getAttrId(Context cxt, String attr) {
        return getResourcesId(cxt, "attr", attr);
    }

    /**
     * @param cxt   上下文
     * @param style 主题的名字
     * @return 主题的ID
     */
    public static int getStyleId(Context cxt, String style) {
        return getResourcesId(cxt, "style", style);
    }

    /**
     * @param cxt 上下文
     * @param name 属性名称
     * @return styleable数组，读取不到时为空数组
     */
    public static int[] getStyleableId(Context cxt, String name) {
        int[] styleable = {};
        try {
            Class<?> styleableClass = Class.forName(cxt.getPackageName() + ".R$styleable");
            Field field = styleableClass.getField(name);
            styleable = (int[])field.get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.logE("资源文件读取不到！：" + name);
        }
        return styleable;
    }

    /**
     * @param cxt 上下文
     * @param name 属性名称
     * @return styleable属性的下标，读取不到时为-1
     */
    public static int getStyleableFieldId(Context cxt, String name) {
        int style = -1;
        try {
            Class<?> styleableClass = Class.forName(cxt.getPackageName() + ".R$styleable");
            Field field = styleableClass.getField(name);
            style = (Integer)field.get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.logE("资源文件读取不到！：" + name);
        }
        return style;
    }

    private static int getResourcesId(Context context, String type, String resName) {
        int resId = context.getResources().getIdentifier(resName, type, context.getPackageName());
        if (resId == 0){
            LogUtil.logE("资源文件读取不到！：" + resName);
        }
        return resId;
    }
}
