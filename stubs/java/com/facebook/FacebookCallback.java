// Stand-in for the Facebook login SDK (sign-in is not rebuilt here; see login/LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
