/*
 * Resets a forgotten password. The user enters an account, requests a verification code, then
 * submits the code with a new password through CommonController.resetPassword. Requesting a code
 * uses VERIFY_CODE_TYPE_FIND and, on success, starts a 60-second CountDownTimer that disables and
 * relabels the get-code text. The timer is created once, restarted on later requests and cancelled
 * in onStop. A successful reset shows a toast, dismisses the dialog and calls the SDK's login(),
 * which the close icon also does.
 */
package com.mj.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.util.ParamsUtil;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 忘记密码界面
 * </pre>
 */
public class ForgetPswDialog extends BaseDialog {

    private EditText mEtEmail;
    private EditText mEtVerifyCode;
    private EditText mEtPassword;
    private TextView mTvGetVerify;

    /**
     * Null until the first successful code request; onStop relies on that with its null check.
     */
    private CountDownTimer mCountDownTimer;

    public ForgetPswDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_forget_psw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEtEmail = findViewById(R.id.et_email);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mEtPassword = findViewById(R.id.et_password);
        mTvGetVerify = findViewById(R.id.tv_get_verify);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MJSdkImpl.getInstance().login();
            }
        });

        mTvGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    private void getVerifyCode() {
        // Unlike EmailRegisterDialog, the account here is only checked for being non-empty, not
        // for email format, so any non-empty text is sent.
        String account = mEtEmail.getText().toString();

        if (account.length() == 0) {
            showToast(R.string.please_check_username);
            return;
        }

        showProgressDialog();
        // The countdown starts only after the server call succeeds, so a failed request leaves the
        // get-code text enabled.
        CommonController.getVerifyCode(account, CommonController.VERIFY_CODE_TYPE_FIND, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                startCountDown();
            }

            @Override
            public void onFail(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    /**
     * Checks run account, then verification code, then password, and the first failure stops with
     * its own toast before any request is made.
     */
    private void enter() {
        String account = mEtEmail.getText().toString();

        if (account.length() == 0) {
            showToast(R.string.please_check_username);
            return;
        }

        String verifyCode = mEtVerifyCode.getText().toString();

        if (!ParamsUtil.isVerifyCode(verifyCode)) {
            showToast(R.string.please_check_verify_code);
            return;
        }

        String password = mEtPassword.getText().toString();

        if (!ParamsUtil.isPassword(password)) {
            showToast(R.string.please_check_psw);
            return;
        }

        showProgressDialog();
        CommonController.resetPassword(account, verifyCode, password, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                showToast(R.string.reset_password_success);
                dismiss();
                // Nothing is logged in here; after a successful reset the dialog only hands back
                // to the SDK's login() entry.
                MJSdkImpl.getInstance().login();
            }

            @Override
            public void onFail(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    private void startCountDown() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvGetVerify.setEnabled(false);
                    // Truncating division, e.g. 12 500 ms left shows as 12 seconds.
                    long second = millisUntilFinished / 1000;
                    String content = getContext().getResources().getString(R.string.re_get_verify, second);
                    mTvGetVerify.setText(content);
                }

                @Override
                public void onFinish() {
                    mTvGetVerify.setEnabled(true);
                    mTvGetVerify.setText(R.string.get_verify);
                }
            };
        }
        // Every successful request restarts this one timer from the full 60 seconds.
        mCountDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the callbacks from updating the views once the dialog has stopped.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
