package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

// Stand-in for a rewarded video ad: loading makes an ad ready at once (an empty ad unit id fails
// with code 3), and show() plays the ready ad through the listener, synchronously, and uses it up.
public class RewardedVideoAd {

    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mLoaded = adUnitId != null && !adUnitId.isEmpty();
        if (mListener == null) {
            return;
        }
        if (mLoaded) {
            mListener.onRewardedVideoAdLoaded();
        } else {
            mListener.onRewardedVideoAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        RewardedVideoAdListener listener = mListener;
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        if (listener == null) {
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
        mLoaded = false;
    }
}
