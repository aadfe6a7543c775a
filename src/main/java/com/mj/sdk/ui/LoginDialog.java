/*
 * Offers several ways to sign in: an account and password typed or picked from a saved list,
 * Facebook, Google, or a generated tourist account, plus links to email registration and password
 * reset. Saved accounts are read once from preferences as a Base64-encoded JSON array into
 * mUserInfoArray, and its last entry pre-fills the inputs. The account dropdown lists every entry
 * and can delete one, which writes the array back and refills the inputs. Each server login goes
 * through LoginController and, on success, dismisses this dialog and passes the response to
 * MJSdkImpl.onLoginResult; the Facebook and Google paths first get a token from their SDKs using
 * MJSdkImpl's activity. Switching to registration, reset or tourist setup dismisses this dialog
 * and shows the other one.
 */
package com.mj.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.google.android.gms.common.api.ApiException;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.constants.SPConstants;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.thirdLogin.FbLogin;
import com.mj.sdk.thirdLogin.GoogleLogin;
import com.mj.sdk.util.DisplayUtil;
import com.mj.sdk.util.EncryptUtil;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.ParamsUtil;
import com.mj.sdk.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 登录界面
 * </pre>
 */
public class LoginDialog extends BaseDialog {

    /**
     * Fixed at construction; onCreate hides the Facebook or Google row when its flag is false, so
     * that flow cannot be started.
     */
    private final boolean mHasGoogle;
    private final boolean mHasFb;

    /**
     * Saved accounts, each a JSON object read through the SPConstants.USERNAME and PASSWORD keys.
     * initUserInfo falls back to an empty array on every path, so it is not null after onCreate.
     */
    private JSONArray mUserInfoArray;

    private EditText mEtEmail;
    private EditText mEtPassword;
    /**
     * True means the password is masked; it starts masked and the eye icon toggles it.
     */
    private boolean isHidePassword = true;//是否隐藏密码

    public LoginDialog(Context context, boolean hasGoogle,
                       boolean hasFb) {
        super(context);
        this.mHasGoogle = hasGoogle;
        this.mHasFb = hasFb;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEtEmail = findViewById(R.id.et_email);
        mEtPassword = findViewById(R.id.et_password);
        mEtPassword.setTypeface(Typeface.DEFAULT);

        findViewById(R.id.ll_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailLogin();
            }
        });

        View llFb = findViewById(R.id.ll_fb);
        if (mHasFb) {
            llFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fbLogin();
                }
            });
        } else {
            llFb.setVisibility(View.GONE);
        }

        View llGoogle = findViewById(R.id.ll_google);
        if (mHasGoogle) {
            llGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    googleLogin();
                }
            });
        } else {
            llGoogle.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_tourist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touristLogin();
            }
        });

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.iv_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidePassword) {
                    //显示明文
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密文
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can reset the cursor, so it is put back at
                // the end of the text.
                mEtPassword.setSelection(mEtPassword.getText().length());
                // Flipped after the transformation is applied, so the icon below reflects the new
                // state: masked shows the closed-eye icon.
                isHidePassword = !isHidePassword;
                ImageView ivEye = (ImageView) v;
                ivEye.setImageResource(isHidePassword ? R.drawable.mj_icon_psw_close : R.drawable.mj_icon_psw_open);
            }
        });

        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });

        findViewById(R.id.iv_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountPopupWindow();
            }
        });

        // Runs last, after mEtEmail and mEtPassword are bound, because resetUserInfo writes into
        // them.
        initUserInfo();
    }


    /**
     * A missing or empty preference gives an empty array and leaves the inputs as inflated.
     * Otherwise the stored string is Base64-decoded and parsed, and a parse failure also falls
     * back to an empty array before resetUserInfo fills the fields.
     */
    private void initUserInfo() {
        Context context = getContext();

        String userInfo = PreferenceUtil.getString(context, SPConstants.ACCOUNT_INFO_KEY);
        if (TextUtils.isEmpty(userInfo)) {
            mUserInfoArray = new JSONArray();
        } else {
            String originStr = EncryptUtil.base64Decode(userInfo);
            try {
                mUserInfoArray = new JSONArray(originStr);
            } catch (Exception e) {
                e.printStackTrace();
                mUserInfoArray = new JSONArray();
            }
            resetUserInfo();
        }
    }

    private void resetUserInfo() {
        // Uses the last array entry, e.g. index 2 when three accounts are saved; with none left
        // both inputs are cleared, which is the case after a deletion empties the list.
        if (mUserInfoArray.length() > 0) {
            //显示列表最后面的账号密码
            JSONObject data = mUserInfoArray.optJSONObject(mUserInfoArray.length() - 1);
            mEtEmail.setText(data.optString(SPConstants.USERNAME));
            mEtPassword.setText(data.optString(SPConstants.PASSWORD));
        } else {
            //清空数据
            mEtEmail.setText("");
            mEtPassword.setText("");
        }
    }

    /**
     * The username is only checked for being non-empty, while the password must pass
     * ParamsUtil.isPassword; a failure shows one toast and sends nothing.
     */
    private void login() {
        String username = mEtEmail.getText().toString();

        if (username.length() == 0) {
            showToast(R.string.please_check_username);
            return;
        }

        String password = mEtPassword.getText().toString();

        if (!ParamsUtil.isPassword(password)) {
            showToast(R.string.please_check_psw);
            return;
        }

        showProgressDialog();
        LoginController.login(username, password, new ControllerCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                dismiss();
                // Adds the typed account and password to the response before passing it on with
                // false and no method name, whereas email registration passes true and its method
                // constant. A JSONException is rethrown unchecked.
                try {
                    data.put("account", username);
                    data.put("password", password);
                    MJSdkImpl.getInstance().onLoginResult(data, false, null);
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

    /**
     * Closes this dialog before showing the registration one, so only one is on screen; closing
     * that one calls the SDK's login() again.
     */
    private void emailLogin() {
        dismiss();
        EmailRegisterDialog dialog = new EmailRegisterDialog(getContext());
        dialog.show();
    }

    /**
     * The Facebook flow runs on MJSdkImpl's activity, not this dialog. Only a success continues to
     * the server login, while cancel and error just show a toast.
     */
    private void fbLogin() {
        Activity activity = MJSdkImpl.getInstance().getActivity();

        FbLogin.getInstance().login(activity, new FbLogin.OnFbLoginListener() {
            @Override
            public void onSuccess(String userId, String accessToken) {
                LogUtil.logD("fb login success");
                facebookLogin(userId, accessToken);
            }

            @Override
            public void onCancel() {
                LogUtil.logD("fb login cancel");
                showToast(R.string.fb_login_cancel);
            }

            @Override
            public void onError(FacebookException error) {
                showToast(R.string.fb_login_error);
                error.printStackTrace();
                LogUtil.logD("fb login error=>" + error);
            }
        });
    }

    /**
     * Exchanges the Facebook user id and access token with the server; the response goes to
     * onLoginResult unchanged, without account or password fields.
     */
    private void facebookLogin(String userId, String accessToken) {
        showProgressDialog();
        LoginController.fbLogin(userId, accessToken, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                dismiss();
                MJSdkImpl.getInstance().onLoginResult(data, false, null);
            }

            @Override
            public void onFail(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }


    /**
     * On failure the toast includes the ApiException status code, formatted into
     * R.string.google_login_fail.
     */
    private void googleLogin() {
        Activity activity = MJSdkImpl.getInstance().getActivity();

        GoogleLogin.getInstance().login(activity, new GoogleLogin.OnGoogleLoginListener() {

            @Override
            public void onSuccess(String idToken) {
                googleLogin(idToken);
            }

            @Override
            public void onFail(ApiException apiException) {
                String error = getContext().getResources().getString(R.string.google_login_fail,
                        apiException.getStatusCode());
                showToast(error);
            }
        });
    }

    /**
     * Overload taking the Google id token: it sends the token to the server and forwards the
     * response unchanged, as the Facebook path does.
     */
    private void googleLogin(String idToken) {
        showProgressDialog();
        LoginController.googleLogin(idToken, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                dismiss();
                MJSdkImpl.getInstance().onLoginResult(data, false, null);
            }

            @Override
            public void onFail(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    /**
     * Asks the server for a generated account and opens TouristRegisterDialog with it; optString
     * turns a missing username or password into an empty string rather than failing.
     */
    private void touristLogin() {
        showProgressDialog();
        LoginController.getRandomAccount(new ControllerCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                hideProgressDialog();
                dismiss();

                String username = data.optString("username");
                String password = data.optString("password");

                TouristRegisterDialog dialog = new TouristRegisterDialog(getContext(),
                        username, password);
                dialog.show();
            }

            @Override
            public void onFail(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    /**
     * Same hand-off as emailLogin: this dialog closes before the reset dialog is shown.
     */
    private void forgetPassword() {
        dismiss();
        ForgetPswDialog dialog = new ForgetPswDialog(getContext());
        dialog.show();
    }


    /**
     * Builds a fresh dropdown of saved accounts each time it is opened.
     */
    private void showAccountPopupWindow() {
        Context context = getContext();

        final PopupWindow popupWindow = new PopupWindow(context);
        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Clipping is off, so the list may extend past the screen edge instead of being cut to
        // fit.
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ScrollView svList = new ScrollView(context);
        final LinearLayout llList = new LinearLayout(context);
        llList.setOrientation(LinearLayout.VERTICAL);
        svList.addView(llList);

        popupWindow.setContentView(svList);

        // 设置好参数之后再show
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        //显示在输入框下方
        popupWindow.showAsDropDown(mEtEmail);

        // The popup is already shown under the email input at this point, and rows are added after
        // that. With no saved accounts it returns here and the popup stays shown with no rows.
        if (mUserInfoArray.length() <= 0) {
            return;
        }

        for (int i = 0; i < mUserInfoArray.length(); i++) {
            final JSONObject data = mUserInfoArray.optJSONObject(i);
            // The index is copied per row so each close icon deletes its own entry. Rows are never
            // renumbered, which is why a deletion also dismisses the popup and the next opening
            // rebuilds them.
            final int index = i;

            View itemView = View.inflate(context, R.layout.mj_popup_item_account_list, null);
            TextView tvUsername = itemView.findViewById(R.id.tv_username);
            tvUsername.setText(data.optString(SPConstants.USERNAME));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row closes the list and fills both inputs from that entry.
                    popupWindow.dismiss();
                    mEtEmail.setText(data.optString(SPConstants.USERNAME));
                    mEtPassword.setText(data.optString(SPConstants.PASSWORD));
                }
            });

            itemView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(index, popupWindow);
                }
            });

            // Each row is as wide as the email input and 48 dp tall. The popup is only opened by a
            // tap, so the input has already been laid out and getWidth() returns its real width.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(mEtEmail.getWidth(),
                    DisplayUtil.dp2px(context, 48f)));


            llList.addView(itemView);
        }
    }

    /**
     * Asks for confirmation before removing the saved account at index; the cancel button leaves
     * the array and popup as they are.
     */
    private void showDelDialog(final int index,
                               final PopupWindow popupWindow) {
        final Context context = getContext();

        Resources res = context.getResources();

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(R.string.del_account_title);
        dialog.setMessage(res.getString(R.string.del_account_tips));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes the entry from memory, saves the shortened array, closes the
                        // popup whose row indexes are now out of date, and refills the inputs from
                        // the new last entry or clears them if none remain.
                        mUserInfoArray.remove(index);
                        ParamsUtil.saveUserInfo(context, mUserInfoArray);
                        popupWindow.dismiss();
                        resetUserInfo();
                    }
                });
        dialog.show();

    }

}
