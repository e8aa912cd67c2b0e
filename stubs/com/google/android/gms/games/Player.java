package com.google.android.gms.games;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

// Stand-in for a player: the display name given at sign-in and a stable id derived from it.
public class Player {

    private final String mDisplayName;

    Player(String displayName) {
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return "player-" + UUID.nameUUIDFromBytes(mDisplayName.getBytes(StandardCharsets.UTF_8));
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
