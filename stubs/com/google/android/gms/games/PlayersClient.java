package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for the players client: the current player is the one of the given account.
public class PlayersClient {

    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /**
     * Resolves at once from the account name, unlike the real client's server lookup.
     */
    public Task<Player> getCurrentPlayer() {
        if (mAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new Player(mAccount.getDisplayName()));
    }
}
