/*
 * Starts Google sign-in for an ID token and email, and hands the token or the error to the
 * listener stored by login. The host activity must pass its results to onActivityResult, which
 * handles only this class's request code. The OAuth client id is read by name through XmlUtil from
 * the value "google_oauth_id".
 */
package com.mj.sdk.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.XmlUtil;

public class GoogleLogin {

    private static final GoogleLogin INSTANCE = new GoogleLogin();

    /**
     * Request code used to pick out this sign-in's result among the activity's results.
     */
    private static final int LOGIN_REQUEST_CODE = 1236;

    /**
     * Each call to login replaces it, so the result goes to the listener of the latest login.
     */
    private OnGoogleLoginListener mListener;

    public static GoogleLogin getInstance() {
        return INSTANCE;
    }

    private GoogleLogin() {

    }

    public void login(Activity activity, OnGoogleLoginListener loginListener) {
        this.mListener = loginListener;
        String authId = XmlUtil.getStringValue(activity, "google_oauth_id");
        LogUtil.logD("authId==>" + authId);
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(authId)
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, LOGIN_REQUEST_CODE);
    }

    /**
     * Returns true only for this class's request code, so the caller can send other results
     * elsewhere. A failed sign-in surfaces as ApiException and goes to onFail.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == LOGIN_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                account.getId();
                String token = account.getIdToken();
                mListener.onSuccess(token);
            } catch (ApiException e) {
                e.printStackTrace();
                mListener.onFail(e);
            }
            return true;
        }
        return false;
    }

    public interface OnGoogleLoginListener {
        void onSuccess(String token);
        void onFail(ApiException e);
    }
}
