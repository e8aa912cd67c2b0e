package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.List;

// Stand-in for a signed-in account: the player's display name and the scopes granted at sign-in.
public class GoogleSignInAccount {

    private final String mDisplayName;
    final List<Scope> mScopes;

    GoogleSignInAccount(String displayName, Scope[] scopes) {
        mDisplayName = displayName;
        mScopes = Arrays.asList(scopes);
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
