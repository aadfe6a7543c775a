/*
 * Hooks the SDK into the application lifecycle: the SDK singleton gets the application at attach
 * time, and on create it is set up before ParamsUtil.init runs.
 */
package com.mj.sdk;

import android.app.Application;
import android.content.Context;

import com.mj.sdk.util.ParamsUtil;

/**
 * sdk的Application，游戏的Application需继承此类
 */
public class MJApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MJSdkImpl.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MJSdkImpl.getInstance().applicationOnCreate(this);
        ParamsUtil.init(this);
    }
}
