/*
 * Lets a logged-in user change their password. It checks the old, new and confirmation fields
 * locally, sends the change through CommonController, and on success saves the account with the
 * new password and closes. Without a logged-in user, it closes as soon as it is created.
 */
package com.mj.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.bean.MJUserInfo;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.util.ParamsUtil;

import org.json.JSONObject;

public class ChangePswDialog extends BaseDialog {

    private MJUserInfo mUserInfo;

    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtConfirmPassword;

    public ChangePswDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_change_psw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user, the dialog closes before the fields and click handlers are bound.
        mUserInfo = MJSdkImpl.getInstance().getUserInfo();
        if (mUserInfo == null) {
            dismiss();
            showToast(R.string.no_login);
            return;
        }

        mEtOldPassword = findViewById(R.id.et_password1);
        mEtNewPassword = findViewById(R.id.et_password2);
        mEtConfirmPassword = findViewById(R.id.et_password3);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: old password format, then new
     * matches confirmation, then new password format, then old differs from new. For example,
     * entering "abc123" in all three fields fails at the last check with old_equ_new.
     */
    private void enter() {
        String oldPassword = mEtOldPassword.getText().toString();
        if (!ParamsUtil.isPassword(oldPassword)) {
            showToast(R.string.old_psw_error);
            return;
        }
        String newPassword = mEtNewPassword.getText().toString();
        String newPassword2 = mEtConfirmPassword.getText().toString();
        if (!newPassword.equals(newPassword2)) {
            showToast(R.string.psw_not_equals);
            return;
        }
        if (!ParamsUtil.isPassword(newPassword)) {
            showToast(R.string.please_check_psw);
            return;
        }
        if (oldPassword.equals(newPassword)) {
            showToast(R.string.old_equ_new);
            return;
        }
        showProgressDialog();
        CommonController.changePassword(mUserInfo.getUid(), mUserInfo.getSdkToken(), oldPassword, newPassword
                , new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // Saving the new password keeps the stored login details in step with the server
                // after the change.
                ParamsUtil.saveUserInfo(getContext(), mUserInfo.getAccount(), newPassword);
                showToast(R.string.reset_password_success);
                dismiss();
            }

            @Override
            public void onFail(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }
        });
    }
}
