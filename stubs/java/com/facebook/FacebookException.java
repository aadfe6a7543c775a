// Stand-in for the Facebook login SDK (sign-in is not rebuilt here; see login/LoginManager).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
