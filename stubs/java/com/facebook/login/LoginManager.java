// Stand-in for the Facebook login SDK (sign-in is not rebuilt here). Logging in starts an activity
// for result (ACTION_LOGIN) from the given activity; the result handed back to
// CallbackManager.onActivityResult becomes the outcome: RESULT_OK with the extras EXTRA_USER_ID and
// EXTRA_TOKEN is a success, RESULT_CANCELED a cancel, anything else (no token) an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final int REQUEST_CODE = 0xfb01;

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken mCurrentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        mCurrentToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerResultHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    mCurrentToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
                    callback.onSuccess(new LoginResult(mCurrentToken));
                } else {
                    callback.onError(new FacebookException("login failed: no access token"));
                }
            }
        });
    }
}
