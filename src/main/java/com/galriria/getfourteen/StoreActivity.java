/*
 * Runs an in-game store screen where the player spends coins kept in the "MyPref" shared
 * preferences, or watches rewarded video ads to earn coins and energy. Each store button records a
 * pending action in mAction, and sometimes ad flags, then opens a confirmation dialog.
 * onDialogPositiveClick acts on that pending action when the player confirms. Purchases write
 * their results to preferences at once, while ad rewards are applied later in the ad listener's
 * onRewarded callback. After each change, readCoinCount reloads the stored values and
 * updateButtons and showBoosters redraw the screen from the fields.
 */
package com.galriria.getfourteen;

import android.content.SharedPreferences;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StoreActivity extends AppCompatActivity implements CustomDialogFragment.NoticeDialogListener {

    /**
     * Created again on every onStart by loadAds, and the pause, resume and destroy lifecycle calls
     * are passed on to it.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Cached copy of the stored "coinCount"; readCoinCount replaces it from preferences, so any
     * change must be committed first or it is lost.
     */
    private int mCoins = 0;
    /**
     * Energy is capped at 25 wherever this class raises it, and 25 is also the default when
     * nothing is stored.
     */
    private int mEnergy = 0;
    /**
     * Set by storeWatchDailyAd's confirmation and cleared by the other ad buttons; onRewarded
     * reads it to decide whether the daily bonus applies.
     */
    private boolean mWatchDailyAd = false;
    /**
     * Set only by storeButton5EnergyAd; when true, onRewarded grants energy instead of coins.
     */
    private boolean mWatchEnergyAd = false;
    private long mLastTimeWatchedDailyAd = 0; //epoch millis since 1970

    private boolean mPhoneSkinUnlocked = false;
    private boolean mDogeSkinUnlocked = false;
    private int mFiveHammers = 0;
    /**
     * Expiry time in epoch millis of the one-day energy booster, where 0 means none was bought.
     */
    private long mEndlessEnergy = 0;

    Button mButtonBuyHammers;
    Button mButtonBuyEnergy;
    Button mButtonBuyPhoneSkin;
    Button mButtonBuyDogeSkin;

    /**
     * Pending dialog action: 1 plays an ad, 2 plays the daily ad, 3 buys hammers, 4 buys a day of
     * energy, 5 buys the phone skin. It keeps its value until another store button changes it.
     */
    private int mAction = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the toolbar
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window will not
        // accept it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // inflate and load layout
        setContentView(R.layout.activity_store);

        //initial values for coin count, daily energy ad watch date
        //the updating of the button states is taken care of in onStart()
        readCoinCount();
        // readCoinCount above fills mLastTimeWatchedDailyAd, and it needs the layout already set
        // because it writes the coin TextView.
        if (watchedToday(mLastTimeWatchedDailyAd)) {
            LinearLayout layoutDaily = findViewById(R.id.storeDaily);
            layoutDaily.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rewarded ad has to exist before onResume and onPause use it, and onStart runs before
        // both.
        loadAds();

        //initialize store buttons
        mButtonBuyHammers = findViewById(R.id.btnStoreBuy5Hammers);
        mButtonBuyEnergy = findViewById(R.id.btnStoreBuy1dayEnergy);
        mButtonBuyPhoneSkin = findViewById(R.id.btnStoreBuyPhoneSkin);

        // Skin unlock flags are read again on every start, so an unlock made on another screen
        // shows up here.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        //initialize skin unlock states
        mPhoneSkinUnlocked = sharedPreferences.getBoolean("phoneSkinUnlocked", false);
        mDogeSkinUnlocked = sharedPreferences.getBoolean("dogeSkinUnlocked", false);

        //show currently available and unused booster count
        showBoosters();
        // Reloads coins so the button labels below match the stored balance.
        readCoinCount();
        updateButtons();
    }

    //show currently available and unused booster count
    private void showBoosters() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        mFiveHammers = sharedPreferences.getInt("5hammers", 0);
        TextView txtBoosters = findViewById(R.id.txtStoreBoosters);
        String output = "";

        if(mFiveHammers > 0) {
            output += getString(R.string.shopBooster5Hammer1) + mFiveHammers + getString(R.string.shopBooster5Hammer2) + "\n\n";
        }

        //get endless energy expiry and current time
        mEndlessEnergy = sharedPreferences.getLong("endlessEnergy", 0);
        long timeNowMillis = System.currentTimeMillis();

        // Zero means no energy booster was ever bought; an expired one yields an empty time string
        // and adds no line.
        if(mEndlessEnergy != 0) {
            String timeLeft = getTimeDifference(timeNowMillis, mEndlessEnergy);
            if(timeLeft != "") {
                output += getString(R.string.shopBoosterEnergy) +  timeLeft + ".\n";
            }
        }

        if(output == "") {
            output = getString(R.string.shopBoosterNone);
        }

        txtBoosters.setText(output);

        // setJustificationMode is only available from Android O, so older devices keep the default
        // alignment.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtBoosters.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /**
     * Turns the millis left until expiry into "hours:minutes". For example, 5,400,000 ms gives 1
     * hour with 1,800,000 left over, which is 30 minutes, so the result is "1:30". Under one
     * minute, or a time already passed, gives negative or zero parts and returns "".
     */
    private String getTimeDifference(long timeNowMillis, long endlessEnergy) {
        long difference = endlessEnergy - timeNowMillis;

        long hours = difference / (1000 * 60 * 60);
        difference = difference % (1000 * 60 * 60);

        long minutes = difference / (1000 * 60);
        difference = difference % (1000 * 60);

        long seconds = difference / (1000);

        if (hours > 0) {
            return String.format("%d:%02d", hours, minutes);
        }
        if (minutes > 0) {
            return String.format("%d:%02d", hours, minutes);
        }

        return "";
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRewardedVideoAd.resume(this);
        readCoinCount();
    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * All labels are reset to the buy text first, so a "not enough coins" label clears once the
     * balance rises. The thresholds 150, 100 and 25 match the prices checked by the purchase
     * handlers.
     */
    private void updateButtons() {
        //change text according to available coins
        mButtonBuyPhoneSkin.setText(getString(R.string.shopBuy));
        mButtonBuyEnergy.setText(getString(R.string.shopBuy));
        mButtonBuyHammers.setText(getString(R.string.shopBuy));

        if (mPhoneSkinUnlocked) {
            mButtonBuyPhoneSkin.setText(getString(R.string.shopUnlocked));
            mButtonBuyPhoneSkin.setAlpha(0.5f);
        } else if (mCoins < 150) {
            mButtonBuyPhoneSkin.setText(getString(R.string.shopNotEnoughCoins));
        }

        if (mCoins < 100) {
            mButtonBuyEnergy.setText(getString(R.string.shopNotEnoughCoins));
        }
        if (mCoins < 25) {
            mButtonBuyHammers.setText(getString(R.string.shopNotEnoughCoins));
        }
    }

    /**
     * Single point that reloads coins, energy and the daily ad time from preferences and shows the
     * coin count as "x N".
     */
    private void readCoinCount() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        mCoins = sharedPreferences.getInt("coinCount", 0);
        mEnergy = sharedPreferences.getInt("energy", 25);
        mLastTimeWatchedDailyAd = sharedPreferences.getLong("dailyAdWatched", 0);
        TextView txtStoreCoins = findViewById(R.id.txtStoreCoins);
        txtStoreCoins.setText("x " + String.valueOf(mCoins));
    }

    /**
     * Registers test device ids before initializing the SDK, then gets a rewarded video instance
     * tied to this activity and starts loading an ad.
     */
    private void loadAds() {
        //ads initialization
        List<String> testDevices = Arrays.asList("8459EA2503881BD759415C0B0A9EC645", "13AEB7D3D041B2635A29A1ED1DBEAED6", "F2677A599C73FF364FF5C52DE6D90311");

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        loadRewardedVideoAd();
        // The listener is attached after loadAd is called; its callbacks run when the load and
        // playback finish.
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
                // Starts loading the next ad as soon as one closes, so the next button press can
                // show it.
                loadRewardedVideoAd();
            }

            // Applies the reward chosen by the flags set before the dialog. An energy ad adds 10
            // energy capped at 25, for example 20 becomes 30 and then 25. Any other ad adds 5
            // coins.
            @Override
            public void onRewarded(RewardItem reward) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad triggered reward");
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (mWatchEnergyAd) {
                    Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy");
                    mEnergy += 10;
                    mEnergy = Math.min(mEnergy, 25);
                    Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy updated");
                } else {
                    Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins");
                    mCoins += 5;

                    // The daily ad adds a further 5 coins, and up to 10 energy, only if
                    // mLastTimeWatchedDailyAd, as last loaded by readCoinCount, is not today.
                    if (mWatchDailyAd) {
                        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins daily ad");
                        showToast(getString(R.string.shopDaily));
                        if (!watchedToday(mLastTimeWatchedDailyAd)) {
                            mCoins += 5;
                            if (mEnergy < 25) {
                                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy");
                                mEnergy += 10;
                                mEnergy = Math.min(mEnergy, 25);
                                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy updated");
                            }
                        }
                        //hide the daily ad section for the day
                        LinearLayout layoutDaily = findViewById(R.id.storeDaily);
                        layoutDaily.setVisibility(View.GONE);
                    } else {
                        showToast(getString(R.string.shop5Coins));
                    }
                }
                // Both values are written even if only one changed, then reloaded and shown again.
                editor.putInt("coinCount", mCoins);
                editor.putInt("energy", mEnergy);
                editor.commit();

                readCoinCount();
                updateButtons();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad left application");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad failed to load");
                // The toast adds the numeric error code to the message.
                Toast.makeText(getBaseContext(), getString(R.string.adFailedToLoad) + String.valueOf(errorCode), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>rewarded video completed");
            }
        });
    }

    /**
     * True only when the stored time falls on the same calendar year, month and day as now in the
     * device's default time zone. Zero means never watched, and every other case, including
     * yesterday, returns false.
     */
    private boolean watchedToday(long lastTimeWatchedDailyAd) {
        if (lastTimeWatchedDailyAd == 0) {
            return false;
        }

        Calendar recordedTime = Calendar.getInstance();
        recordedTime.setTimeInMillis(lastTimeWatchedDailyAd);

        Calendar currentTime = Calendar.getInstance();

        if (currentTime.get(Calendar.YEAR) == recordedTime.get(Calendar.YEAR)
                && currentTime.get(Calendar.MONTH) == recordedTime.get(Calendar.MONTH)
                && currentTime.get(Calendar.DAY_OF_MONTH) == recordedTime.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else if (currentTime.get(Calendar.DAY_OF_MONTH) - recordedTime.get(Calendar.DAY_OF_MONTH) == 1) {
            return false;
        } else {
            return false;
        }
    }

    private void loadRewardedVideoAd() {
        // The ad unit id comes from string resources.
        mRewardedVideoAd.loadAd(getString(R.string.ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        Log.e("StoreActivity", "positive");
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long timeNowMillis = System.currentTimeMillis();

        // Coins were checked against the price when the button opened the dialog, so the purchase
        // cases subtract without checking again.
        switch (mAction) {
            case 1:
                showAd();
                break;

            case 2:
                mWatchDailyAd = true;
                // The daily watch time is stored when the dialog is confirmed and an ad is ready
                // to play.
                if (mRewardedVideoAd.isLoaded()) {
                    // The watch time is saved only when an ad is ready, so a press with no loaded
                    // ad leaves the daily offer open.
                    editor.putLong("dailyAdWatched", timeNowMillis);
                    editor.commit();
                }
                showAd();
                break;

            case 3:
                mFiveHammers += 5;
                mCoins -= 25;
                editor.putInt("5hammers", mFiveHammers);
                editor.putInt("coinCount", mCoins);
                editor.commit();
                readCoinCount();
                showToast(getString(R.string.shop5HammersDesc));
                break;

            case 4:
                // Expiry is now plus 86,400,000 ms, that is 24 hours, and energy is refilled to
                // the full 25.
                editor.putLong("endlessEnergy", timeNowMillis + 24 * 60 * 60 * 1000);
                mCoins -= 100;
                mEnergy = 25;
                editor.putInt("energy", mEnergy);
                editor.putInt("coinCount", mCoins);
                editor.commit();
                readCoinCount();
                showToast(getString(R.string.shopEndlessEnergyDesc));
                break;

            case 5:
                mCoins -= 150;
                mPhoneSkinUnlocked = true;
                editor.putBoolean("phoneSkinUnlocked", true);
                // Buying the skin also writes the "selectedSkin" preference along with the unlock
                // flag.
                editor.putInt("selectedSkin", 2);
                editor.putInt("coinCount", mCoins);
                editor.commit();
                readCoinCount();
                showToast(getString(R.string.shopPhoneSkinDesc));
                break;

            default:
                break;
        }

        // Runs after every case, including the ad cases, which changed nothing yet, so the
        // boosters and labels match the stored state.
        showBoosters();
        updateButtons();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        Log.d("StoreActivity", "negative");
    }

    /**
     * With no ad loaded, the player only sees a wait message; the pending reward flags stay set
     * for the next try.
     */
    private void showAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.adWait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears both ad flags so onRewarded grants the plain 5-coin reward.
     */
    public void showStoreCoinAd(View view) {
        mWatchDailyAd = false;
        mWatchEnergyAd = false;
        mAction = 1;
        FragmentManager fragManager = getSupportFragmentManager();
        DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.mainGet5CoinsTitle), getString(R.string.mainGet5CoinsMessage), false);
        dialog.show(fragManager, "get_coins");
    }

    /**
     * Only mWatchEnergyAd is cleared here; mWatchDailyAd is set later, when the player confirms.
     */
    public void storeWatchDailyAd(View view) {
        mWatchEnergyAd = false;
        mAction = 2;
        FragmentManager fragManager = getSupportFragmentManager();
        DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.mainGet10Title), getString(R.string.mainGet10Message), false);
        dialog.show(fragManager, "get_energy");
    }

    /**
     * Uses action 1 like the coin ad; the energy flag alone turns the reward into energy.
     */
    public void storeButton5EnergyAd(View view) {
        mWatchDailyAd = false;
        mWatchEnergyAd = true;
        mAction = 1;
        FragmentManager fragManager = getSupportFragmentManager();
        DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.mainGet10EnergyTitle), getString(R.string.mainGet10EnergyMessage), false);
        dialog.show(fragManager, "get_5energy");
    }

    public void storeButton5CoinsAd(View view) {
        showStoreCoinAd(view);
    }

    /**
     * Price 25 coins; the dialog opens only when the balance covers it, and action 3 is applied
     * when the player confirms.
     */
    public void storeButtonBuyHammers(View view) {
        if(mCoins < 25) {
            showToast(getString(R.string.shopNotEnoughCoins));
        }
        else {
            mAction = 3;
            FragmentManager fragManager = getSupportFragmentManager();
            DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.shop5HammersTitle), getString(R.string.shop5HammersMessage), false);
            dialog.show(fragManager, "get_hammers");
        }
    }

    /**
     * Price 100 coins for 24 hours of endless energy, applied by action 4 when the player
     * confirms.
     */
    public void storeButtonBuyEnergyForADay(View view) {
        if(mCoins < 100) {
            showToast(getString(R.string.shopNotEnoughCoins));
        }
        else {
            mAction = 4;
            FragmentManager fragManager = getSupportFragmentManager();
            DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.shopEndlessEnergyTitle), getString(R.string.shopEndlessEnergyMessage), false);
            dialog.show(fragManager, "get_energyday");
        }
    }

    /**
     * An unlocked skin only shows a toast; otherwise 150 coins are needed before action 5's dialog
     * opens.
     */
    public void storeButtonBuyPhoneSkin(View view) {
        if(mPhoneSkinUnlocked) {
            showToast(getString(R.string.shopUnlocked));
        }
        else {
            if (mCoins < 150) {
                showToast(getString(R.string.shopNotEnoughCoins));
            } else {
                mAction = 5;
                FragmentManager fragManager = getSupportFragmentManager();
                DialogFragment dialog = new CustomDialogFragment(this, getString(R.string.shopPhoneSkinTitle), getString(R.string.shopPhoneSkinMessage), false);
                dialog.show(fragManager, "get_phone");
            }
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        // Shown centered at the top, 200 pixels down, rather than at the default toast position.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }

    /**
     * Called from the layout's close button; finish ends this activity.
     */
    public void close(View view) { finish(); }
}
