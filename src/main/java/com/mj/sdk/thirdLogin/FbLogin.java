/*
 * Runs Facebook login with public_profile and email permissions and passes the user id and access
 * token to the caller's listener. The host activity must forward onActivityResult here, because
 * the callback manager only delivers the login result once it gets those results.
 */
package com.mj.sdk.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mj.sdk.util.LogUtil;

import java.util.Arrays;

public class FbLogin {

    private static final FbLogin INSTANCE = new FbLogin();

    private final CallbackManager mFBCallbackManager;

    public static FbLogin getInstance() {
        return INSTANCE;
    }

    private FbLogin() {
        mFBCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * A fresh callback is registered on each call, using the listener given to that call.
     */
    public void login(Activity activity, OnFbLoginListener listener) {
        //先退出当前登录再重新登录
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity
                , Arrays.asList(
                        "public_profile",
                        "email"
                ));
        LoginManager.getInstance().registerCallback(mFBCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogUtil.logD("fb login success");
                AccessToken token = loginResult.getAccessToken();
                // The listener receives the user id and token string from the access token in the
                // login result.
                listener.onSuccess(token.getUserId(), token.getToken());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Without this forwarding, none of the listener's methods would be called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnFbLoginListener {

        void onSuccess(String uid, String token);

        void onCancel();

        void onError(FacebookException e);
    }
}
