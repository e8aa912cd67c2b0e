package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

// Stand-in for sign-in options: only the scopes that an account signed in with them is granted.
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope("games"));

    private final Scope[] mScopes;

    private GoogleSignInOptions(Scope... scopes) {
        mScopes = scopes;
    }

    public Scope[] getScopeArray() {
        return mScopes.clone();
    }

    public static class Builder {

        private final GoogleSignInOptions mOptions;

        public Builder(GoogleSignInOptions options) {
            mOptions = options;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mOptions.mScopes);
        }
    }
}
