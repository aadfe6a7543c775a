/*
 * A title-less dialog holding only an indeterminate ProgressBar; back press and outside touch
 * cannot close it, so the caller must dismiss it.
 */
package com.mj.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * <pre>
 *     desc   : 网络请求时的加载框，不可取消
 * </pre>
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }
}
