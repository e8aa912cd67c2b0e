package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

// Stand-in for the sign-in service. The player of this device is the display name in the system
// property "getfourteen.player"; when it is unset or empty every sign-in fails with
// SIGN_IN_REQUIRED. The account signed in last is kept for the whole process.
public class GoogleSignIn {

    static GoogleSignInAccount sSignedIn;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sSignedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.mScopes.containsAll(Arrays.asList(scopes));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return signIn(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    static Task<GoogleSignInAccount> signIn(GoogleSignInOptions options) {
        String name = System.getProperty("getfourteen.player");
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        sSignedIn = new GoogleSignInAccount(name, options.getScopeArray());
        return Tasks.forResult(sSignedIn);
    }
}
