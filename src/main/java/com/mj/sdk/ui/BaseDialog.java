/*
 * Base for SDK dialogs with no title bar, not cancellable by back press or outside touch, whose
 * content is the subclass's layout. It adds toasts and one progress dialog, created on first use
 * and reused after.
 */
package com.mj.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

/**
 * <pre>
 *     desc   : sdk对话框的基类，显示getLayoutId()的布局
 * </pre>
 */
public abstract class BaseDialog extends Dialog {

    private ProgressDialog mProgressDialog;

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(getLayoutId());
    }

    protected void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if showProgressDialog was never called; the instance is kept for the next show.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
