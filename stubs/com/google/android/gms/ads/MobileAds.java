package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

// Stand-in for the mobile ads entry point: no ad server, every call hands out a fresh local ad.
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
