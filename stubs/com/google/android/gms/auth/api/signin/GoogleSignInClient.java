package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for the sign-in client; see GoogleSignIn for who signs in. Nothing answers the sign-in
// intent, the result comes back through GoogleSignIn.getSignedInAccountFromIntent.
public class GoogleSignInClient {

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signIn(mOptions);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.sSignedIn = null;
        return Tasks.forResult(null);
    }
}
