package com.google.android.gms.ads.reward;

// Stand-in for the reward of a watched ad; the app only receives it.
public interface RewardItem {
}
