/*
 * Runs the game's main menu: it shows energy and coins stored in the "MyPref" preferences, signs
 * the player in to games services, and grants rewards from rewarded video ads and a once-a-day
 * login gift. Energy is kept by a separately started background service and redrawn every second
 * by a self-reposting runnable while the activity is started. The coin, energy and daily-reward
 * buttons set mAction before showing a confirmation dialog, and the ad listener reads mAction when
 * a reward arrives to decide what to grant. Every sign-in path ends in getPlayerInfo or
 * updateLoggedInUser, which switch between the sign-in button and the welcome text.
 */
package com.galriria.getfourteen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for CustomDialogFragment's positive and negative buttons and as the click
 * listener for the sign-in button registered in onCreate.
 */
public class MainActivity extends FragmentActivity implements CustomDialogFragment.NoticeDialogListener, View.OnClickListener {
    /**
     * Extra key under which startGame passes mLevel to GamePlayActivity.
     */
    public final static String LEVEL = "com.galriria.getfourteen.LEVEL";
    public final static String STAGE = "com.galriria.getfourteen.STAGE";
    /**
     * Game mode sent to GamePlayActivity: 1 by default, and changeMode switches it between 1 and
     * 0.
     */
    private int mLevel = 1;
    /**
     * Cached energy, capped at 25 and reloaded from preferences each second by mEnergyRefresher;
     * startGame needs at least 5.
     */
    private int mEnergy = 0;
    /**
     * In-memory copy of "coinCount"; readCoinCount reloads it, and reward code adds to it before
     * writing it back.
     */
    private int mCoins = 0;
    /**
     * Runs on mEnergyHandler, so it touches views on the main thread; each run reloads energy,
     * redraws the bar and label, and schedules itself again one second later until onStop removes
     * it.
     */
    Runnable mEnergyRefresher = new Runnable() {

        @Override
        public void run() {
            ProgressBar progressBarEnergy = findViewById(R.id.progressBarEnergy);
            // Every method here shares the "MyPref" file.
            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

                // The default of 25 gives a fresh install a full bar; clamping and writing back
                // keeps the stored value within range, e.g. a stored 30 is saved back as 25.
                mEnergy = settings.getInt("energy", 25);
                mEnergy = Math.min(mEnergy, 25);
                editor.putInt("energy", mEnergy);
                editor.commit();
                settings.getLong("energyUpdated", System.currentTimeMillis());

            // The label is built from the bar's own progress and max, so it shows exactly what the
            // bar displays, since ProgressBar keeps progress within its range.
            progressBarEnergy.setProgress(mEnergy);

            TextView txtEnergy = findViewById(R.id.txtEnergy);
            txtEnergy.setText(getString(R.string.mainEnergy) + String.valueOf(progressBarEnergy.getProgress()) + "/" + String.valueOf(progressBarEnergy.getMax()));

            // Reposting from inside run() is what makes this a one-second loop; without it the
            // display would update only once per onStart.
            mEnergyHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Only its class is used, to build the start intent and to check whether the service is
     * already running.
     */
    private GetFourteenEnergyService mEnergyService;
    /**
     * Kept so onDestroy can stop the same service that onStart started.
     */
    private Intent mServiceIntentEnergy;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    Handler mEnergyHandler = new Handler();
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInAccount mSignedInAccount;
    private String mPlayerId, mPlayerName;
    private final static int RC_LEADERBOARD_UI = 9004;
    /**
     * Request code matched in onActivityResult to route the sign-in result to handleSignInResult.
     */
    private final static int RC_SIGN_IN = 9001;
    /**
     * Set to this activity in onCreate; getCtx returns null before that.
     */
    Context ctx;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Both hold epoch milliseconds loaded by readCoinCount; 0 means never, which watchedToday
     * treats as not today.
     */
    private long mLastTimeWatchedDailyAd = 0, //variable that stores the value of the last time the daily ad was watched
            mLastTimeLoginGift = 0; //variable that stores the value of the last time the login gift was used
    /**
     * Reward chosen for the next ad: 1 energy, 2 coins, 3 daily reward; the last button pressed
     * before the ad decides it.
     */
    private int mAction = 1;

    public Context getCtx(){
        return ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Get14 Main", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<MAIN onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        ctx = this;
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        findViewById(R.id.mainSignInButton).setOnClickListener(this);
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        // This client is replaced by signInSilently and startSignInIntent before they use it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("Get14 Main", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<MAIN onStart>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        loadAds();

        // The service is started after a 500 ms delay and only if ActivityManager does not already
        // list it, so returning to the menu does not start a second copy.
        mEnergyService = new GetFourteenEnergyService();
        mServiceIntentEnergy = new Intent(getCtx(), mEnergyService.getClass());
        if (!isMyServiceRunning(mEnergyService.getClass())) {
            mEnergyHandler.postDelayed(()-> {
                startService(mServiceIntentEnergy);
            }, 500);
        }
        // The first energy redraw happens one second after onStart; onStop cancels the loop.
        mEnergyHandler.postDelayed(mEnergyRefresher, 1000);

        ProgressBar progressBar = findViewById(R.id.progressBarEnergy);
        // Doubles the bar's height on screen without changing its layout size.
        progressBar.setScaleY(2f);
        // readCoinCount must run first because it loads the gift timestamps that
        // showHideGiftButtons reads.
        readCoinCount();
        showHideGiftButtons();
    }

    @Override
    public void onPause() {
        Log.i("Get14 Main", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<MAIN onPause>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The ad is paused before super.onPause so it stops with the activity.
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // Language choice: 1 follows the device language, 2 English, 3 Hungarian, 4 Polish.
        int selectedItem = settings.getInt("selectedLanguage", 1);

        if (selectedItem == 1) {
            String deviceLanguage = Locale.getDefault().getLanguage();
            if (getResources().getConfiguration().locale.getLanguage() != deviceLanguage) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // Updating the resources' configuration and then finishing and restarting the same
                // intent recreates the screen so every string is loaded again in the new locale.
                conf.setLocale(new Locale(deviceLanguage));
                res.updateConfiguration(conf, dm);
                Intent restartActivity = getIntent();
                finish();
                startActivity(restartActivity);
            }
        }
        if (selectedItem > 1)
        {
            String selectedLanguage = "";
            if (selectedItem == 2)
                selectedLanguage = "en";
            if (selectedItem == 3)
                selectedLanguage = "hu";
            if (selectedItem == 4)
                selectedLanguage = "pl";
            if (getResources().getConfiguration().locale.getLanguage() != selectedLanguage) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(selectedLanguage));
                res.updateConfiguration(conf, dm);
                Intent restartActivity = getIntent();
                finish();
                startActivity(restartActivity);
            }
        }

        Log.i("Get14 Main", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<MAIN onResume>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // mRewardedVideoAd was created by loadAds in onStart, which the lifecycle runs before
        // onResume.
        mRewardedVideoAd.resume(this);
        // Reloading here refreshes the coin label whenever the menu comes back to the foreground.
        readCoinCount();

        // Tried on each resume so the welcome text appears without the player pressing the sign-in
        // button.
        signInSilently();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart posts the energy refresh again
        mEnergyHandler.removeCallbacks(mEnergyRefresher);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad instance and stops the energy service started in onStart.
        mRewardedVideoAd.destroy(this);
        stopService(mServiceIntentEnergy);
        Log.i("Get14 Main", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<MAIN onDestroy>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.i("GetFourteenEnergySrv", "onDestroy!");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the sign-in button is registered with this listener; other buttons use their own
        // public handlers.
        if (v.getId() == R.id.mainSignInButton) {
            startSignInIntent();
        }
    }

    /**
     * Uses the last signed-in account when it already holds the games scopes, otherwise tries a
     * silent sign-in; success goes to getPlayerInfo, and failure goes to updateLoggedInUser, which
     * shows the sign-in button when no player name is known.
     */
    private void signInSilently() {

        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            // Already signed in.
            // The signed in account is stored in the 'account' variable.
            mSignedInAccount = account;
            getPlayerInfo();
            Log.w("Get 14!", "++++++++++++++++++++++++Logged in with previous account ");
        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
            mGoogleSignInClient.signOut();

            mGoogleSignInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            this, new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        mSignedInAccount = task.getResult();
                                        getPlayerInfo();

                                        Log.w("Get 14!", "+++++++++++++++++++++++++Signed in successfully to Google Play: ");
                                    } else {
                                        // Player will need to sign-in explicitly using via UI.
                                        Log.w("Get 14!", "+++++++++++++++++++++++++Sign in error ");
                                        updateLoggedInUser();
                                    }
                                }
                            });
        }
    }


    /**
     * Launches the interactive sign-in screen; its result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void startSignInIntent() {
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        mGoogleSignInClient.signOut();

        Intent intent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Takes a View so it fits the signature of a layout click handler; a failed sign-out shows an
     * error dialog, and onDisconnected runs in either case.
     */
    public void signOut(View view) {
        Log.d("Get 14!", "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("Get 14!", "signOut(): success");
                        } else {
                            handleException(task.getException(), "signOut() failed!");
                        }

                        onDisconnected();
                    }
                });
    }

    /**
     * The status code stays 0 unless the exception is an ApiException; the details, status and
     * exception are formatted into one string resource for the dialog.
     */
    private void handleException(Exception e, String details) {
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(this).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }

    private void onDisconnected() {
        Log.d("Get 14!", "onDisconnected()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            handleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) throws on a failed or cancelled sign-in, so the catch branch
     * updates the screen as signed out.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            mSignedInAccount = completedTask.getResult(ApiException.class);
            Log.w("Get 14!", "+++++++++++++++++++++++++Signed in successfully to Google Play: ");
            getPlayerInfo();
        } catch (ApiException e) {
            Log.w("Get 14!", "signInResult:failed code=" + e.getStatusCode());
            updateLoggedInUser();
        }
    }
    /**
     * With no player name, shows the first-time welcome once, then the welcome-back message once,
     * clearing each flag after it is shown, and offers the sign-in button; with a name, saves the
     * player name and id and shows the greeting instead.
     */
    private void updateLoggedInUser() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean firstTime = settings.getBoolean("welcomeMessage", true),
        firstTimeSigningOut = settings.getBoolean("welcomeBackMessage", true);

        if (mPlayerName == "" || mPlayerName == null)
        {
            if (firstTime)
            {
                SimpleDialog dialog = new SimpleDialog(MainActivity.this, getString(R.string.welcomeTitle), getString(R.string.welcomeMessage), false, true,
                        getString(R.string.ok));
                dialog.show();
                editor.putBoolean("welcomeMessage", false);
                editor.commit();
            }
            else if (firstTimeSigningOut)
            {
                SimpleDialog dialog = new SimpleDialog(MainActivity.this, getString(R.string.welcomeBackTitle), getString(R.string.welcomeBackMessage), false, true,
                        getString(R.string.ok));
                dialog.show();
                editor.putBoolean("welcomeBackMessage", false);
                editor.commit();
            }
            findViewById(R.id.txtMainLoggedIn).setVisibility(View.GONE);
            findViewById(R.id.mainSignInButton).setVisibility(View.VISIBLE);

        }
        else
        {
            editor.putString("playerName", mPlayerName);
            editor.putString("playerId", mPlayerId);
            editor.commit();
            TextView loggedInText = findViewById(R.id.txtMainLoggedIn);
            loggedInText.setText(getString(R.string.welcomeUser) + mPlayerName);
            loggedInText.setVisibility(View.VISIBLE);
            findViewById(R.id.mainSignInButton).setVisibility(View.GONE);
        }


        // The login row is shown only once the sign-in state is known, whichever branch ran.
        findViewById(R.id.llMainLogin).setVisibility(View.VISIBLE);
    }

    /**
     * Retrieve the player id and nick from the signed-in account
     * After successful login, it calls updateLoggedInUser()
     */
    private void getPlayerInfo()
    {

        // Only the success path is handled here: it stores the id and display name and then
        // refreshes the login row.
        Games.getPlayersClient(this, mSignedInAccount)
                .getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        mPlayerId = player.getPlayerId();
                        mPlayerName = player.getDisplayName();
                        Log.i("Get 14!", "*********************************** Welcome, " + mPlayerName + " (ID:" + mPlayerId + ")");
                        updateLoggedInUser();
                    }
                });
    }

    //Function that makes the selected view getting larger and smaller regularly
    private void highlightView(final View myView)
    {

        // Each cycle scales the view from 100% to 125% over 700 ms, repeating without end.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(myView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.25f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f));
        scaleAnimator.setDuration(700);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.start();
    }

    //Function that checks if the user watched the daily ad today. If no, it shows the button that
    //enables to watch ads
    private void showHideGiftButtons()
    {
        // The gift section is hidden only when both buttons are hidden; if either reward is still
        // available the section stays visible.
        ImageButton adButton = findViewById(R.id.btMainDailyReward);
        ImageButton giftButton = findViewById(R.id.btMainLoginGift);

        boolean hideSection = true;

        //Check if the user already watched the daily reward ad
        if (!watchedToday(mLastTimeWatchedDailyAd)){
            adButton.setVisibility(View.VISIBLE);
            highlightView(adButton);
            hideSection = false;
        }
        else
            adButton.setVisibility(View.GONE);

        if (!watchedToday(mLastTimeLoginGift)) {
            giftButton.setVisibility(View.VISIBLE);

            // The login-gift pulse starts 400 ms later so the two highlighted buttons do not pulse
            // in step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightView(giftButton);
                }
            }, 400);

            hideSection = false;
        }
        else
            giftButton.setVisibility(View.GONE);


        if (hideSection)
            findViewById(R.id.llMainGifts).setVisibility(View.GONE);
        else
            findViewById(R.id.llMainGifts).setVisibility(View.VISIBLE);

    }
    //function that checks if a given time is today or not
    private boolean watchedToday(long time)
    {
        // A timestamp of 0 means the reward was never taken, so its button is shown.
        if (time == 0)
            return false;
        Calendar lastWatchedCal = Calendar.getInstance();
        lastWatchedCal.setTimeInMillis(time);
        Calendar todayCal = Calendar.getInstance();
        boolean today = false;
        // Compares calendar year and day of year in the device's default time zone, e.g. a reward
        // taken earlier today returns true, while one from yesterday at 23:59 returns false and
        // its button reappears.
        if (todayCal.get(Calendar.YEAR) == lastWatchedCal.get(Calendar.YEAR)
                && todayCal.get(Calendar.DAY_OF_YEAR) == lastWatchedCal.get(Calendar.DAY_OF_YEAR))
            today = true;
        if (todayCal.get(Calendar.DATE) - lastWatchedCal.get(Calendar.DATE) == 1)
            today = false;

        return today;
    }
    //****************************************** ADS ********************************************//

    private void loadAds()
    {
        // Registers these devices as test devices so they receive test ads instead of live ones.
        List<String> testDeviceIds = Arrays.asList("8459EA2503881BD759415C0B0A9EC645", "13AEB7D3D041B2635A29A1ED1DBEAED6", "F2677A599C73FF364FF5C52DE6D90311");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        // Initializes the ads SDK with the app id from resources before the rewarded instance is
        // requested.
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.admob_app_id));
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();

        //gets called when the ad gets opened, loaded, rewarded and closed. if a reward is given, it adds
        //energy or coins depending on the selected action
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
                //after the ad got closed, load the next reward ad
                loadRewardedVideoAd();

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad triggered reward");

                SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Branches on mAction, which the last button pressed before showing the ad set.
                switch (mAction)
                {
                    // Energy is granted only below the cap, e.g. 20 + 10 = 30 is clamped to 25;
                    // the bar picks up the new value at the refresher's next run.
                    case 1:
                        //reward the user with 10 energy points
                        if (mEnergy < 25)
                        {
                            Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy");
                            mEnergy += 10;
                            mEnergy = Math.min(mEnergy, 25);
                            editor.putInt("energy", mEnergy);
                            editor.commit();
                            Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>energy updated");
                        }
                        break;
                    case 2:
                        //reward user with 5 coins
                        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins");
                        // readCoinCount rereads the stored count and redraws the coin label.
                        mCoins += 5;
                        editor.putInt("coinCount", mCoins);
                        editor.commit();
                        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins updated");
                        readCoinCount();
                        break;
                    case 3:
                        //reward user with 10 coins and 10 energy points
                        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>daily reward");
                        // Saving dailyAdWatched and then calling readCoinCount loads the new
                        // timestamp, so showHideGiftButtons hides the daily button until the next
                        // calendar day.
                        mCoins += 10;
                        mEnergy += 10;
                        mEnergy = Math.min(mEnergy, 25);
                        editor.putInt("energy", mEnergy);
                        editor.putLong("dailyAdWatched", System.currentTimeMillis());
                        editor.putInt("coinCount", mCoins);
                        editor.commit();
                        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins updated");
                        readCoinCount();
                        showHideGiftButtons();
                        break;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad left application");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>ad failed to load");
                // The SDK's error code is appended to the message shown to the user.
                showToast(getString(R.string.adFailedToLoad) + String.valueOf(i));
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>rewarded video completed");
            }
        });
    }
    /**
     * Requests an ad for the unit id in resources; onRewardedVideoAdClosed calls this again so the
     * next ad is ready.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ad_unit_id),
                new AdRequest.Builder().build());
    }

    //Function to check if a service is already running or not
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * Besides coins, this also loads both gift timestamps, which is why it runs before
     * showHideGiftButtons.
     */
    private void readCoinCount()
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        mCoins = settings.getInt("coinCount", 0);
        mLastTimeWatchedDailyAd = settings.getLong("dailyAdWatched", 0);
        mLastTimeLoginGift = settings.getLong("loginGiftReceived", 0);

        TextView coinCount = findViewById(R.id.txtmainCoins);
        coinCount.setText("x " + String.valueOf(mCoins));

    }


    //********************************** ad buttons **********************************//

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Any confirmation dialog's positive button leads here, including the no-energy dialog
        // from startGame; the reward then follows whatever mAction currently holds, 1 if no reward
        // button was pressed.
        Log.e("Main", "positive");
        showAd();
    }


    private void showAd()
    {
        // If no ad has finished loading, a toast asks the user to wait; the pending load from
        // loadAds or the last close may finish later.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
        else {

            showToast(getString(R.string.adWait));
        }
    }
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        Log.d("Main", "negative");
    }

    /**
     * Exactly one of the two mode buttons is visible; the current mode is read from whether the
     * normal button is hidden, and tapping switches to the other mode.
     */
    public void changeMode(View view)
    {
        ImageButton btnEasyMode = findViewById(R.id.btnEasyMode);
        ImageButton btnNormalMode = findViewById(R.id.btnNormalMode);
        if (btnNormalMode.getVisibility() == View.GONE)
        {
            btnNormalMode.setVisibility(View.VISIBLE);
            btnEasyMode.setVisibility(View.GONE);
            mLevel = 1;
        }
        else
        {
            btnEasyMode.setVisibility(View.VISIBLE);
            btnNormalMode.setVisibility(View.GONE);
            mLevel = 0;
        }
    }
    public void startGame(View view)
    {
        //Check if the user has enough energy to play
        if (mEnergy < 5)
        {
            FragmentManager fm = getSupportFragmentManager();
            CustomDialogFragment fragment = new CustomDialogFragment(MainActivity.this, getString(R.string.mainGetNoEnergyTitle),
                    getString(R.string.mainGetNoEnergyMessage), false);
            fragment.show(fm, "fragment_edit_name");
        }
        else
        {
            Intent intent = new Intent(this, GamePlayActivity.class);
            // Passes 1 for normal or 0 for easy, as set by changeMode.
            intent.putExtra(LEVEL, mLevel);
            startActivity(intent);
        }


    }
    public void startCampaign(View view)
    {
        Intent intent = new Intent(this, CampaignActivity.class);
        startActivity(intent);
    }

    private void showToast(String message)
    {
        // Shown near the top of the screen, 200 pixels down and centered horizontally.
        final Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }


    public void showAchievements(View view)
    {

        Intent intent = new Intent(this, AchievementsActivity.class);
        startActivity(intent);


    }

    public void showStore(View view) {
        Intent intent = new Intent(this, StoreActivity.class);
        startActivity(intent);
    }
    public void showSettings(View view) {
        Intent intent = new Intent(this, GameSettingsActivity.class);
        startActivity(intent);
    }

    public void showHowTo(View view)
    {
        HowToDialog howToDialog = new HowToDialog(this);
        howToDialog.show();
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears the firstGame flag after the how-to dialog has been shown.
        editor.putBoolean("firstGame", false);
        editor.commit();
    }

    //To buy more coins by using ads
    public void showCoinAd(View view)
    {
        // Selects the 5-coin reward for the ad that confirming this dialog may show.
        mAction = 2;
        FragmentManager fm = getSupportFragmentManager();
        CustomDialogFragment fragment = new CustomDialogFragment(MainActivity.this, getString(R.string.mainGet5CoinsTitle),
                getString(R.string.mainGet5CoinsMessage), false);
        fragment.show(fm, "get_coins");
    }
    //To buy more energy by using ads
    public void showEnergyAd(View view)
    {
        // Selects the energy reward for the ad that confirming this dialog may show.
        mAction = 1;
        FragmentManager fm = getSupportFragmentManager();
        CustomDialogFragment fragment = new CustomDialogFragment(MainActivity.this, getString(R.string.mainGet10EnergyTitle),
                getString(R.string.mainGet10EnergyMessage), false);
        fragment.show(fm, "get_energy");
    }
    public void showLeaderBoards(View view)
    {
        Intent intent = new Intent(this, HighScoresActivity.class);
        startActivity(intent);
    }
    public void getDailyReward(View view)
    {
        {
            // Selects the daily reward of coins plus energy; the same fragment tag is used as in
            // showEnergyAd.
            mAction = 3;
            FragmentManager fm = getSupportFragmentManager();
            CustomDialogFragment fragment = new CustomDialogFragment(MainActivity.this, getString(R.string.mainGet10Title),
                    getString(R.string.mainGet10Message), false);
            fragment.show(fm, "get_energy");
        }

    }

    public void getLoginGift(View view)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Adds 5 coins and stamps the gift time, e.g. 12 coins become 17; readCoinCount then
        // reloads the timestamp so showHideGiftButtons hides this button until the next calendar
        // day.
        mCoins += 5;
        editor.putLong("loginGiftReceived", System.currentTimeMillis());
        editor.putInt("coinCount", mCoins);
        editor.commit();
        Log.i("Get14 ads", ">>>>>>>>>>>>>>>>>>>>>>>>>>coins updated");
        readCoinCount();

        SimpleDialog dialog = new SimpleDialog(MainActivity.this, getString(R.string.mainGetDailyTitle), getString(R.string.mainGetDailyMessage), false, true,
                getString(R.string.mainGreat));
        dialog.show();
        showHideGiftButtons();
    }


}
