/*
 * Shows a generated guest account name and password, and registers that account when the player
 * taps either entry button. Both buttons send the same registration request through
 * LoginController while a progress indicator shows. On success the dialog closes, the returned
 * JSON gains the account and password, and MJSdkImpl receives it as a guest-method login result.
 * The email-binding dialog may then open. Closing the dialog instead drops these credentials and
 * restarts the normal login flow.
 */
package com.mj.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.util.AFUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristRegisterDialog extends BaseDialog {
    
    /**
     * The credentials are fixed at construction and are both shown and sent, so the text on screen
     * matches what gets registered.
     */
    private final String mUserName;
    private final String mPassword;

    public TouristRegisterDialog(Context context, String userName, String password) {
        super(context);
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_tourist_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Login restarts after dismiss, so closing without registering still leaves the
                // player at a login screen.
                MJSdkImpl.getInstance().login();
            }
        });
        TextView tvAccount = findViewById(R.id.tv_account);
        tvAccount.setText(getContext().getResources().getString(R.string.tourist_register_account, mUserName));
        TextView tvPassword = findViewById(R.id.tv_password);
        tvPassword.setText(getContext().getResources().getString(R.string.tourist_register_password, mPassword));

        findViewById(R.id.tv_bind_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterGame(true);
            }
        });
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterGame(false);
            }
        });
    }

    /**
     * needBindEmail only decides whether BindEmailDialog follows a successful registration; the
     * request is the same for both buttons.
     */
    private void enterGame(boolean needBindEmail) {
        showProgressDialog();
        LoginController.touristRegister(mUserName, mPassword, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                dismiss();
                try {
                    // The account and password are added to the server response before it is
                    // passed on, so onLoginResult sees the credentials the player was shown
                    // alongside whatever the server returned.
                    result.put("account", mUserName);
                    result.put("password", mPassword);
                    MJSdkImpl.getInstance().onLoginResult(result, true, AFUtil.GUEST_REGISTER_METHOD);
                    if (needBindEmail) {
                        // Opened after onLoginResult, so binding applies to the newly logged-in
                        // guest; it uses this dialog's context even though the dialog is already
                        // dismissed.
                        new BindEmailDialog(getContext()).show();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(String errMsg) {
                hideProgressDialog();
                // On failure the dialog stays open with the same credentials, so the player can
                // retry.
                showToast(errMsg);
            }
        });
    }
}
