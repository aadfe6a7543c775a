// Stand-in for Google Sign-In (sign-in is not rebuilt here; see auth/api/signin/GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String idTokenClientId;

    private GoogleSignInOptions(String idTokenClientId) {
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private String mIdTokenClientId;

        public Builder(GoogleSignInOptions options) {
            mIdTokenClientId = options.idTokenClientId;
        }

        /**
         * Ignored in this stub, unlike the real builder, which adds the email scope so the account
         * can carry an email.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mIdTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenClientId);
        }
    }
}
