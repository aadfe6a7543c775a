// Stand-in for Google Sign-In (sign-in is not rebuilt here). The client's sign-in intent
// (ACTION_SIGN_IN) is started for result by the caller; the returned data becomes the account when
// it holds EXTRA_ID_TOKEN (and EXTRA_ID). No data (a cancel) fails with SIGN_IN_CANCELLED, data with
// no token with its EXTRA_STATUS_CODE (default SIGN_IN_FAILED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (TextUtils.isEmpty(idToken)) {
            return new Task<>(null, new ApiException(data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), idToken), null);
    }
}
