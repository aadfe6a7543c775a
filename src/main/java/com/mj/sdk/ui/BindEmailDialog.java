/*
 * Binds an email to the logged-in account in two steps: request a verification code, then submit
 * the email with the code. Each request checks its input through ParamsUtil, shows a progress
 * dialog around the CommonController call and shows a toast with the error on failure. A
 * successful code request starts a 60-second countdown on the request button. A successful bind
 * marks the SDK's user as bound and closes the dialog.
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
import com.mj.sdk.bean.MJUserInfo;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.util.ParamsUtil;

import org.json.JSONObject;

public class BindEmailDialog extends BaseDialog {

    private MJUserInfo mUserInfo;

    private EditText mEtEmail;
    private EditText mEtVerifyCode;
    private TextView mTvGetVerify;

    private CountDownTimer mCountDownTimer;

    public BindEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_bind_email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once when the dialog is created. The bind request later uses this
        // copy's uid and token.
        mUserInfo = MJSdkImpl.getInstance().getUserInfo();
        // Without a logged-in user, the dialog closes and returns before any views or click
        // handlers are set up.
        if (mUserInfo == null) {
            dismiss();
            showToast(R.string.no_login);
            return;
        }

        mEtEmail = findViewById(R.id.et_email);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mTvGetVerify = findViewById(R.id.tv_get_verify);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    /**
     * The email is checked before any request. The countdown starts only after the server
     * succeeds, so a failed request leaves the button usable.
     */
    private void getVerifyCode() {
        String email = mEtEmail.getText().toString();
        if (!ParamsUtil.isEmail(email)) {
            showToast(R.string.please_check_email);
            return;
        }
        showProgressDialog();
        CommonController.getVerifyCode(email, CommonController.VERIFY_CODE_TYPE_BIND, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                startCountDown();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Checks the email first and then the code, and shows the toast for the first one that fails.
     */
    private void bind() {
        String email = mEtEmail.getText().toString();
        if (!ParamsUtil.isEmail(email)) {
            showToast(R.string.please_check_email);
            return;
        }
        String verifyCode = mEtVerifyCode.getText().toString();
        if (!ParamsUtil.isVerifyCode(verifyCode)) {
            showToast(R.string.please_check_verify_code);
            return;
        }
        showProgressDialog();
        CommonController.bindEmail(mUserInfo.getUid(), mUserInfo.getSdkToken(), email, verifyCode, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                showToast(R.string.bind_email_success);
                MJSdkImpl.getInstance().setBindEmail();
                dismiss();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The timer is built once and reused. Calling start again restarts it from 60 seconds.
     */
    private void startCountDown() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Disabling the button on each tick blocks new code requests while the
                    // countdown runs.
                    mTvGetVerify.setEnabled(false);
                    // Integer division rounds down: 59400 ms remaining shows as 59.
                    long time = millisUntilFinished / 1000L;
                    mTvGetVerify.setText(getContext().getResources().getString(R.string.re_get_verify, time));
                }

                @Override
                public void onFinish() {
                    mTvGetVerify.setEnabled(true);
                    mTvGetVerify.setText(R.string.get_verify);
                }
            };
        }
        mCountDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops ticks from updating the view after the dialog stops. Android does not
        // call onFinish on cancel.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
