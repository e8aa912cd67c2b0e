/*
 * Runs a wheel-of-fortune dialog in which the player must watch a rewarded video before spinning.
 * The Yes button first shows the ad. When the ad's reward callback fires, mAdWatched is set, and
 * the next press calls spin(). spin() picks a random stop angle, animates the wheel, maps the
 * angle to a coin or energy prize, and writes that prize to the "MyPref" preferences straight
 * away; the text is revealed when the animation ends. The host activity must implement
 * CustomDialogFragment.NoticeDialogListener, and it hears of every dismissal that is not caused by
 * a configuration change.
 */
package com.galriria.getfourteen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Needs mParentActivity set before initializeSounds() or any method that builds a toast or reads
 * preferences; either the second constructor or onAttach sets it.
 */
public class WheelofFortuneDialogFragment extends DialogFragment {

    CustomDialogFragment.NoticeDialogListener mListener;
    public Activity mParentActivity=null;

    public Button mBtnYes;
    public Button mBtnNo;

    private RewardedVideoAd mRewardedVideoAd;
    private SoundPool soundPool;
    private String mTitle;
    private String mMessage;
    private boolean mOneButtonOnly=false;
    private String mYesButtonText;
    /**
     * False until onRewarded; it decides whether the Yes button shows the ad or spins the wheel.
     */
    private boolean mAdWatched=false;
    private boolean mYesClicked=false;
    /**
     * Replaced in onViewCreated by the stored "soundVolume" preference, which defaults to 0.4
     * rather than this value.
     */
    private float mSoundVolume=0.7f;
    /**
     * Stays -1 when "spin.ogg" cannot be opened, because initializeSounds ignores the IOException.
     */
    private int mSoundSpin=-1;

    /**
     * Used by Android when it restores the dialog, after a rotation or a restart of the process;
     * onAttach and onCreate take back what the other constructor is given.
     */
    public WheelofFortuneDialogFragment() {
    }

    /**
     * Loads the sound at once, which makes mParentActivity non-null; onAttach then skips its own
     * sound set-up, so only one SoundPool is created.
     */
    public WheelofFortuneDialogFragment(Activity parentactivity, String title, String message, boolean OneButtonOnly, String yesButtonText){
        this.mParentActivity=parentactivity;
        this.mTitle=title;
        this.mMessage=message;
        this.mOneButtonOnly=OneButtonOnly;
        this.mYesButtonText=yesButtonText;
        initializeSounds();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wheeloffortune,container);
    }
    /**
     * Fails with a ClassCastException carrying the activity's string form when the host does not
     * implement the listener that onDismiss calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (CustomDialogFragment.NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString());
        }
        // Reached on the path that uses the no-argument constructor, where the activity and sounds
        // must be set up here.
        if (mParentActivity == null) {
            mParentActivity = activity;
            initializeSounds();
        }
    }
    /**
     * Takes back the four values that onSaveInstanceState stores. setCancelable(false) means back
     * presses and outside taps do not close the dialog, so only the No button or code can.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
            mYesButtonText = savedInstanceState.getString("yesButtonText");
            mOneButtonOnly = savedInstanceState.getBoolean("oneButtonOnly");
        }
        setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent window lets only the inflated layout show, without the default dialog
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBtnYes=view.findViewById(R.id.btnYes);
        mBtnNo=view.findViewById(R.id.btnNo);

        final TextView txtMessage=view.findViewById(R.id.dialogMessage);
        TextView txtTitle=view.findViewById(R.id.dialogTitle);

        SharedPreferences preferences=mParentActivity.getApplicationContext().getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);

        // Titles, volume and ad loading are set only while no reward has been granted.
        if (!mAdWatched) {
            txtTitle.setText(mTitle);
            txtMessage.setText(mMessage);
            mSoundVolume=preferences.getFloat("soundVolume",0.4f);

            loadAds();
            mBtnYes.setText(mYesButtonText);
        }

        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAdWatched) {
                    // While the ad is still loading, the press only shows a "wait" toast, and the
                    // player can press again later.
                    if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();} else {
                        showToast(getString(R.string.adWait));
                    }
                } else {
                    // After the reward, the same button spins the wheel. spin() then hides the
                    // button, so there is one spin per reward.
                    spin(view);
                }
            }
        });
        if (mOneButtonOnly) {
            mBtnNo.setVisibility(View.GONE);
        }
        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
        outState.putString("yesButtonText", mYesButtonText);
        outState.putBoolean("oneButtonOnly", mOneButtonOnly);
    }

    @Override
    public void onDestroy() {
        // The ad object is shared by the whole app, so it must not keep calling this dialog.
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        soundPool.release();
        super.onDestroy();
    }

    // When the dialog closes, the host hears of it through onDialogNegativeClick
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A rotation only hides the dialog, which Android then shows again.
        if (!mParentActivity.isChangingConfigurations()) {
            mListener.onDialogNegativeClick(WheelofFortuneDialogFragment.this);
        }

        super.onDismiss(dialog);
    }

    /**
     * Sets the test-device configuration before MobileAds is initialised, then takes the app-wide
     * rewarded-ad instance, starts loading, and attaches the listener that drives mAdWatched.
     */
    private void loadAds(){
        List<String> testDeviceIds = Arrays.asList("8459EA2503881BD759415C0B0A9EC645",
                "13DB634F45187723A7EF2D412F5E633F",
                "F2D55D4BA81F08F0DDA6FEF16FAE827F");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(mParentActivity.getApplicationContext(), getString(R.string.admob_app_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mParentActivity.getApplicationContext());
        loadRewardedVideoAd();
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad loaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad closed");
                // Starts loading the next ad as soon as one closes, so a later press can show it
                // without waiting from scratch.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad triggered reward");
                // This is the only place that unlocks spinning. Closing the ad without earning the
                // reward leaves the button in ad mode.
                mAdWatched=true;
                mBtnYes.setText(getString(R.string.wheelButtonSpin));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad left application");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad failed to load");
                // The toast ends with the numeric error code that the SDK passes in.
                showToast(getString(R.string.adFailedToLoad) + String.valueOf(i));
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>rewarded video completed");
            }
        });
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ad_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * Plays the spin sound, picks a stop angle, starts a 12.7 s decelerating rotation, and works
     * out the prize before the animation runs. The prize is saved at once, while the text appears
     * only when the wheel stops.
     */
    private void spin(View v){
        soundPool.play(mSoundSpin,mSoundVolume,mSoundVolume,0,0,1);
        Random rnd = new Random();
        // Gives an angle in 360..719. An extra 1800 degrees is added in the animation, which makes
        // five more full turns before the stop.
        int degrees=rnd.nextInt(360)+360;
        ImageView image=v.findViewById(R.id.dialogImgWheel);
        // Keeps the wheel from stopping on the border between two sectors
        if ((mod(degrees,60)<33)&&(mod(degrees,60)>27)){
            degrees=degrees+10;
        }
        ObjectAnimator anim=ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat("rotation",0,degrees+1800));
        anim.setDuration(12700);
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.start();
        // Hiding the button allows one spin per displayed dialog; the other one closes it.
        mBtnYes.setVisibility(View.GONE);
        mBtnNo.setVisibility(View.VISIBLE);
        int prize=10;
        boolean isCoins=true;
        // Brings the angle into 0..369, the range that the sector tests below use.
        degrees=degrees-360;

        // Sectors are 60 degrees wide. The angles (270,330] give 2 energy, (210,270] give 2 coins,
        // (150,210] give 5 energy, (90,150] give 5 coins, and (30,90] give 1 energy. Any other
        // angle, 0..30 or above 330, keeps 10 coins. Example: a draw of 200 gives 560, mod 20 with
        // no shift, then 200, which wins 5 energy.
        if ((degrees>30)&&(degrees<=330)){
            prize=2;
            if ((degrees>270)&&(degrees<=330)){
                isCoins=false;
            } else if ((degrees>210)&&(degrees<=270)){
                prize=2;
            } else if ((degrees>150)&&(degrees<=210)){
                prize=5;
                isCoins=false;
            } else if ((degrees>90)&&(degrees<=150)){
                prize=5;
            } else if ((degrees>30)&&(degrees<=90)){
                prize=1;
                isCoins=false;
            }
        }
        String message= getString(R.string.wheelEnergy);
        if (isCoins){
            message= getString(R.string.wheelCoins);
        }
        final TextView txtMessage=v.findViewById(R.id.dialogMessage);
        final TextView txtPrize=v.findViewById(R.id.dialogPrizeWon);
        txtPrize.setText(getString(R.string.wheelWon)+String.valueOf(prize)+message);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                txtMessage.setVisibility(View.GONE);
                txtPrize.setVisibility(View.VISIBLE);
                showToast(txtPrize.getText());
            }
        });
        SharedPreferences preferences=mParentActivity.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        // The defaults are 0 coins and 25 energy when no value is stored yet.
        int coins=preferences.getInt("coinCount",0);
        int energy=preferences.getInt("energy",25);
        if (isCoins){
            coins=coins+prize;
        } else {
         energy=energy+prize;
        }
        editor.putInt("coinCount",coins);
        editor.putInt("energy",energy);
        // commit() writes synchronously, so the prize is stored even if the dialog is closed
        // before the wheel stops.
        editor.commit();
    }
    // Shows a toast
    private void showToast(CharSequence text){
        Toast toast=Toast.makeText(mParentActivity.getBaseContext(),text,Toast.LENGTH_SHORT);
        // Placed at the top centre, 120 pixels below the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,120);
        toast.show();
    }

    private void initializeSounds(){
        // Up to 10 simultaneous streams, played on the music stream.
        soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        try {
            AssetFileDescriptor afd=mParentActivity.getAssets().openFd("spin.ogg");
            mSoundSpin=soundPool.load(afd,0);
        } catch (IOException e){
        }
    }

    /**
     * Returns silently when no target fragment is set. Otherwise it passes the target's request
     * code and resultCode, with resultCode also in the "result" extra.
     */
    private void sendResult(int resultCode){
        if (getTargetFragment()==null){
            return;
        }
        Intent i=new Intent();
        i.putExtra("result",resultCode);
        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode,i);
    }


    /**
     * Returns a remainder in 0..b-1 even for negative a. Example: mod(-7,60) gives -7, then 53.
     */
    private int mod (int a, int b){
        a = a%b;
        return (a>=0)? a:a+b;
    }
}
