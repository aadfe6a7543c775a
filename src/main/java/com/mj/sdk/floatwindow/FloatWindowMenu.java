/*
 * Wraps a single UserCenterDialog, created for the given Activity, so the floating icon can show
 * and dismiss it.
 */
package com.mj.sdk.floatwindow;

import android.app.Activity;

import com.mj.sdk.ui.UserCenterDialog;

public class FloatWindowMenu {
    private Activity mGameActivity;
    private UserCenterDialog mDialog;

    public FloatWindowMenu(Activity activity) {
        mGameActivity = activity;
        mDialog = new UserCenterDialog(mGameActivity);
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        mDialog.dismiss();
    }


}
