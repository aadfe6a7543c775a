/*
 * Collects an email, a verification code and a password, and registers a new account through
 * LoginController once the user has ticked the agreement box. Tapping the get-code text checks the
 * email and asks CommonController for a registration code. On success, a 60-second CountDownTimer
 * disables and relabels that text until the time is up. The timer is created once, restarted on
 * later requests and cancelled in onStop. A successful registration dismisses the dialog and hands
 * the response, with the entered account and password added, to MJSdkImpl.onLoginResult; the close
 * icon instead dismisses and calls the SDK's login().
 */
package com.mj.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.util.AFUtil;
import com.mj.sdk.util.ParamsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 邮箱注册登录界面
 * </pre>
 */
public class EmailRegisterDialog extends BaseDialog {

    private EditText mEtEmail;
    private EditText mEtVerifyCode;
    private EditText mEtPassword;
    private TextView mTvGetVerify;

    /**
     * Starts false, so the agreement must be ticked again each time this dialog is created;
     * register() refuses to continue while it is false.
     */
    private boolean mIsCheck;//是否勾选用户协议

    private CountDownTimer mCountDownTimer;

    public EmailRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_email_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEtEmail = findViewById(R.id.et_email);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mEtPassword = findViewById(R.id.et_password);
        mTvGetVerify = findViewById(R.id.tv_get_verify);

        // Besides dismissing, closing calls MJSdkImpl's login(), so the user is not left with no
        // dialog.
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

        findViewById(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon to match; the flag is the only record of the
                // agreement that register() reads.
                mIsCheck = !mIsCheck;
                ImageView ivCheck = (ImageView) v;
                if (mIsCheck) {
                    ivCheck.setImageResource(R.drawable.mj_icon_check);
                } else {
                    ivCheck.setImageResource(R.drawable.mj_icon_check_normal);
                }
            }
        });

        findViewById(R.id.tv_user_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.actionStart(getContext());
            }
        });

        findViewById(R.id.tv_user_agree2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.actionStart(getContext());
            }
        });

        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void getVerifyCode() {
        String email = mEtEmail.getText().toString();

        // The format check runs before any request, so an address that fails ParamsUtil.isEmail
        // never reaches CommonController.
        if (!ParamsUtil.isEmail(email)) {
            showToast(R.string.please_check_email);
            return;
        }

        showProgressDialog();
        // Requests the code with VERIFY_CODE_TYPE_REG, where ForgetPswDialog passes
        // VERIFY_CODE_TYPE_FIND to the same call. The countdown starts only in onSuccess, so a
        // failed request leaves the get-code text tappable for another try.
        CommonController.getVerifyCode(email, CommonController.VERIFY_CODE_TYPE_REG, new ControllerCallback<JSONObject>() {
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
     * Validates in a fixed order: agreement, email, password, then verification code. It stops at
     * the first failure with that check's toast, so only one problem is reported per tap.
     */
    private void register() {
        if (!mIsCheck) {
            showToast(R.string.please_check_agree);
            return;
        }

        String email = mEtEmail.getText().toString();

        if (!ParamsUtil.isEmail(email)) {
            showToast(R.string.please_check_email);
            return;
        }

        String password = mEtPassword.getText().toString();

        if (!ParamsUtil.isPassword(password)) {
            showToast(R.string.please_check_psw);
            return;
        }

        String verifyCode = mEtVerifyCode.getText().toString();

        if (!ParamsUtil.isVerifyCode(verifyCode)) {
            showToast(R.string.please_check_verify_code);
            return;
        }

        showProgressDialog();
        LoginController.emailRegister(email, password, verifyCode, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                dismiss();
                // Writes the typed account and password into the server response before passing it
                // on with true and the email-registration method constant. A JSONException from
                // put is rethrown unchecked rather than shown to the user.
                try {
                    data.put("account", email);
                    data.put("password", password);
                    MJSdkImpl.getInstance().onLoginResult(data, true, AFUtil.EMAIL_REGISTER_METHOD);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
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
            // 60 000 ms in total with a 1 000 ms interval gives about one label update per second
            // for a minute.
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Disabled from the first tick on, so taps during the countdown cannot request
                    // another code.
                    mTvGetVerify.setEnabled(false);
                    // Integer division truncates, e.g. 59 990 ms left shows as 59 seconds.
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
        // The same timer is started on every successful request, so each new code restarts the
        // full 60 seconds.
        mCountDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops further tick and finish callbacks from touching the views after the dialog stops;
        // the null check covers a dialog where no code was ever requested.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
