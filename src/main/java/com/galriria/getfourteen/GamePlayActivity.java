/*
 * Runs one round of a number-merging game on a 5 x 5 grid, in endless mode or as a stage with a
 * target, timer and reward. A tap merges every tile orthogonally connected to the tapped one and
 * holding the same value into that tile, raising it by one. A delayed task then lets tiles fall,
 * refills empty cells and redraws the grid from mNumbers. A dragged hammer instead zeroes one tile
 * and runs the same fall, refill and redraw path. Scores, coins, hammers, achievements and
 * boosters are kept in the "MyPref" SharedPreferences, and high scores are sent to a Firebase
 * database. Rewarded ads and dialog answers come back through callbacks that branch on mAdType and
 * mAction, so those fields must be set before the ad or dialog is shown.
 */
package com.galriria.getfourteen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

/**
 * Receives positive and negative answers from CustomDialogFragment through NoticeDialogListener;
 * because every dialog shares the same two callbacks, each caller stores its purpose in mAction
 * before showing the dialog.
 */
public class GamePlayActivity extends AppCompatActivity implements CustomDialogFragment.NoticeDialogListener {

    // Firebase Auth
    private FirebaseAuth mAuth;

    /**
     * Created only for the NumberInTime and PointsInTime stage types in startGame, and cancelled
     * in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Stays null in endless mode; it is set only when the launching intent carries extras, and
     * many branches below switch on it being null.
     */
    private Stage mStage;
    private GridView mMainGrid;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Row-major grid of tile values, so index = row * mMax + column; 0 marks an empty cell only
     * between a merge or hammer hit and the next clearZeros call.
     */
    private int[] mNumbers;
    /**
     * Copy of the grid taken just before the most recent merge; onDialogPositiveClick restores it
     * for an undo.
     */
    private int[] mPreviousNumbers;
    /**
     * Side length of the square grid, so the arrays hold mMax * mMax = 25 cells.
     */
    private int mMax=5;
    /**
     * Base animation time in milliseconds; slides, pulses, coin effects and the delayed grid
     * updates are all multiples of it.
     */
    private int mAnimationLength=100;
    /**
     * Hammers left in this game, reset in startGame to 5 with the booster or 3 without; each
     * rewarded hammer ad adds one.
     */
    private int mBombCounter = 3;
    /**
     * Rewarded hammer ads watched in this game; once it is at least 1, running out of moves ends
     * the game instead of offering another ad.
     */
    private int mBombAdsWatched = 0;
    /**
     * Taken from the intent; 0 halves every score gain, and 1 picks the lower refill range in
     * clearZeros.
     */
    private int mLevel = 1;
    private int mScore = 0;
    /**
     * Score before the latest merge, restored by an undo.
     */
    private int mLastScore = 0;
    private int mCoinCounter = 0;
    private int mHammerCounter = 0;

    /**
     * Each achievement flag is true once the achievement is earned and stored in preferences; the
     * matching Shown flag keeps its toast from appearing twice in this activity.
     */
    private boolean mAchievementBottomline = false;
    private boolean mAchievementHalfFull = false;
    private boolean mAchievementOneGreen = false;
    private boolean mAchievementFastFingers = false;
    private boolean mAchievementMade14 = false;
    private boolean mAchievementBottomlineShown = false;
    private boolean mAchievementHalfFullShown = false;
    private boolean mAchievementOneGreenShown = false;
    private boolean mAchievementFastFingersShown = false;
    private boolean mAchievementMade14Shown = false;
    private boolean mAchievementHighScoreShown = false;
    /**
     * Stays true while every gap between taps, measured only until the grid maximum reaches 10, is
     * at most 3000 ms.
     */
    private boolean _under3seconds = true;
    /**
     * Becomes true on the first tap of the game; it limits energy and booster charging to one time
     * per game and turns on quit confirmation and undo.
     */
    private boolean _moveMade = false;
    private boolean mUndoMade = false;
    private boolean _firstGame = true;
    private boolean mTimerHighlighted = false;

    /**
     * Time of the previous tap; 0 means no tap yet, so the first gap is never measured.
     */
    private long _startTime = 0;
    private long _difference = 0;

    /**
     * SoundPool sample IDs, -1 until initializeSounds loads them.
     */
    private int mSoundCoin = -1;
    private int mSoundHammer = -1;
    private int mSoundConnect = -1;
    private int mSoundAchievement = -1;
    private int mSoundApplause = -1;

    private float mMusicVolume = 0.7f;
    private float mSoundVolume = 0.7f;

    private int mSkin = 1;
    private int mFiveHammers = 0;
    private int mAction = 1; // 1 = getting extra hammer; 2 = finishing level; 3 = finish stage; 4 = Undo; 5 = store coin ad
    private int mAdType = 1; // 1 = Hammer ad was watched; 2 = Store ad was watched

    private MediaPlayer music;
    private SoundPool soundPool;
    private String mPlayerId;
    private String mPlayerName;
    /**
     * Used as both the label and the text of the drag clip the hammer creates in
     * MyOnTouchListener.
     */
    private static final String IMAGEVIEW_TAG = "The Bomb";
    private TextView _txtBomb,mTxtTimer;
    private ImageView _imgBomb, mImgUndo;

    /**
     * Highest stage ID; completing it sets showLastLevelMessage, and an unlockedLevel equal to it
     * is never changed.
     */
    private int mAvailableMaxLevel=29;
    /**
     * Set when the stage task is met; the countdown uses it to cancel itself and skip the failure
     * dialog, and the negative dialog answer uses it to choose the StageDialog form.
     */
    private boolean mStageCompleted=false;


    /**
     * Sets up the full-screen layout, reads skin and volumes, takes the level and stage from the
     * intent, wires the hammer drag and the rewarded ad, starts a game and installs the tap
     * handler that performs merges.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_play);

        //READ THE SKIN
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        mSkin = prefs.getInt("selectedSkin", 1);
        mMusicVolume = prefs.getFloat("musicVolume", 0.7f);
        // The default sound volume here is 0.4, which replaces the field's initial 0.7 whenever
        // the preference is missing.
        mSoundVolume = prefs.getFloat("soundVolume", 0.4f);

        Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Skin: " + mSkin);
        Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Music volume: " + mMusicVolume);
        Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Sound volume: " + mSoundVolume);

        //Check if there is a Level to play passed in
        Intent intent = getIntent();
        // With any extras present, both the level and the stage are read, so a launcher that
        // passes extras is expected to supply both keys.
        if (intent.getExtras()!=null) {
            mLevel = (int)intent.getSerializableExtra(MainActivity.LEVEL);
            mStage=(Stage) getIntent().getSerializableExtra(MainActivity.STAGE);
        }

        _txtBomb = findViewById(R.id.textplayHammerCounter);
        _imgBomb = findViewById(R.id.imgBomb);

        mImgUndo = findViewById(R.id.imgplayUndo);

        // The tag has to be set before touches arrive, because MyOnTouchListener builds the drag
        // clip from view.getTag().
        _imgBomb.setTag(IMAGEVIEW_TAG);
        _imgBomb.setOnTouchListener(new MyOnTouchListener());

        // The hammer image and the grid both get a MyDragListener; only a drop on the grid breaks
        // a tile, and a drop on the hammer itself just shows it again.
        _imgBomb.setOnDragListener(new MyDragListener());

        //Apply test devices to MobileAds
        List<String> testDeviceIds = Arrays.asList("8459EA2503881BD759415C0B0A9EC645","13AEB7D3D041B2635A29A1ED1DBEAED6","F2677A599C73FF364FF5C52DE6D90311");
        // Registers the listed device IDs as test devices before the SDK is initialized, so ad
        // requests from those devices receive test ads.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        //Initialize Mobile Ads SDK
        MobileAds.initialize(this.getApplicationContext(), getString(R.string.admob_app_id));

        // Set up the rewarded Ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Loads the first ad now; onRewardedVideoAdClosed loads the next one, because a shown
        // rewarded ad cannot be shown again.
        loadRewardedVideoAd();
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded(){
            }

            @Override
            public void onRewardedVideoAdOpened(){
            }

            @Override
            public void onRewardedVideoStarted(){
            }

            @Override
            public void onRewardedVideoAdClosed(){
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem reward){
                // mAdType is set by showAd (1, hammer) or by the coin-ad dialog answer (2, coins)
                // just before the ad is shown, and it picks the reward here.
                if (mAdType == 1) {
                    // One extra hammer; counting the watched ad means a later dead end ends the
                    // game instead of offering a second hammer ad.
                    mBombCounter++;
                    mBombAdsWatched++;
                    showBomb();
                } else if (mAdType == 2) {
                    // Five coins are saved at once and the coin label is refreshed through
                    // setScore.
                    mCoinCounter=mCoinCounter+5;
                    writeCoinandHammerCounter();
                    setScore();
                }

            }

            @Override
            public void onRewardedVideoAdLeftApplication(){
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i){
                // The SDK error code is appended to the message.
                showToast(getString(R.string.adFailedToLoad) + String.valueOf(i));
            }

            @Override
            public void onRewardedVideoCompleted(){
            }
        });


        mMainGrid = findViewById(R.id.playMainGrid);

        // Initialize the Game
        if (mSkin==1) {
            mMainGrid.setBackgroundResource(R.drawable.shape_rounded_corner);
        }
        // The grid must accept drags so hammer drops on it reach MyDragListener.onDrag.
        mMainGrid.setOnDragListener(new MyDragListener());

        // Builds the first grid and resets per-game state before the tap handler is installed.
        startGame();


        // A tap finds the same-valued group around the tapped tile; a group of two or more is
        // merged into the tapped cell with value + 1, and a single tile just shakes.
        mMainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id)
            {
                ArrayList<Integer> connectedTiles = new ArrayList<>();
                ArrayList<Integer> resultTiles = new ArrayList<>();

                // The child index is used as the grid position, and its left/top pixel coordinates
                // are the target of the slide animation and the spot where a coin appears.
                final MyLinearLayout selectedIv = (MyLinearLayout) mMainGrid.getChildAt(position);
                int positionX = selectedIv.getLeft();
                int positionY = selectedIv.getTop();

                // Only the first tap of a game charges resources: one use of the five-hammer
                // booster, and 5 energy unless endless energy is still running.
                if (!_moveMade) {
                    _moveMade = true;

                    //READ THE FIVE HAMMERS AND DECREASE, OR ENDLESS ENERGY CHECK, OR DECREASE ENERGY
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // A booster count is saved only while it is still non-negative, so a stored 0
                    // stays 0; for example 1 becomes 0 and is saved, while 0 becomes -1 and is not
                    // saved.
                    mFiveHammers = mFiveHammers - 1;
                    Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Booster 5 hammers decreased: " + mFiveHammers);

                    if (mFiveHammers >= 0) {
                        editor.putInt("5hammers", mFiveHammers);
                    }

                    // endlessEnergy holds an end time in milliseconds; getTimeDifference returns
                    // "" once less than a minute is left or the time has passed, and only then is
                    // energy charged.
                    long endlessEnergy = prefs.getLong("endlessEnergy", 0);
                    long millis = System.currentTimeMillis();
                    String ret = getTimeDifference(millis, endlessEnergy);

                    if (ret == "") {
                        int energy = prefs.getInt("energy", 25);
                        // Energy below 5 is left as it is; the default of 25 covers five charged
                        // games.
                        if (energy >= 5) {
                            energy = energy - 5;
                            editor.putInt("energy", energy);
                            Log.i("Get14 play", "++++++++++++++++++++++++++++++++ Energy : " + energy);
                        }
                    } else {
                        Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Booster Endless Energy: " + getTimeDifference(millis, endlessEnergy));
                    }

                    editor.commit();
                }

                //TESTING the time
                _difference = System.currentTimeMillis() - _startTime;
                if (getMax() < 10) {
                    if (_startTime != 0 && _difference > 3000) {
                        _under3seconds = false;
                    }
                } else if (_under3seconds && !mAchievementFastFingersShown) {
                    mAchievementFastFingersShown = true;
                    showToast(getString(R.string.playAchievement) + getString(R.string.achievementsFastFingers));
                }

                // Reset after the check, so the next gap is measured from this tap.
                _startTime = System.currentTimeMillis();

                //END OF TESTING

                //CHECK NEIGHBORS
                connectedTiles.addAll(getConnectedTiles(position, connectedTiles));

                //REMOVE THE DUPLICATES
                for (int i=0; i<connectedTiles.size();i++) {
                    if (!resultTiles.contains(connectedTiles.get(i)))
                        resultTiles.add(connectedTiles.get(i));
                }
                //MOVE TO THE SELECTED TILE
                if (resultTiles.size()>1) { // >1 means there are at least two connected tiles
                    // The snapshot is taken before anything in the grid changes, so an undo
                    // returns exactly the grid the player saw.
                    mPreviousNumbers = Arrays.copyOf(mNumbers, mNumbers.length);
                    mUndoMade = false;
                    // Undo becomes available again after every successful merge.
                    mImgUndo.setAlpha(1f); // Activate Undo

                    // 1 in 50 chance to award a coin
                    int randomNumber = new Random().nextInt(50)+1;
                    if (randomNumber>=50) {
                        showCoin(selectedIv, positionX, positionY);
                        mCoinCounter = mCoinCounter + 1;
                        writeCoinandHammerCounter();
                        // The equality check shows the toast only on the move that brings the
                        // total to exactly 1000 coins.
                        if (mCoinCounter==1000) {
                            showToast(getString(R.string.playAchievement) + getString(R.string.achievementsFindersKeepers));
                            soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
                        }
                        mScore=mScore+100;
                    }
                    //UPDATE THE NUMBER ON THE TILE
                    TextView selectedNumberTV = v.findViewById(R.id.number);
                    // The current value is read from the tile's label rather than from mNumbers.
                    final Integer selectedNumber = Integer.parseInt(selectedNumberTV.getText().toString());
                    selectedNumberTV.setText(String.valueOf(selectedNumber+1));

                    ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(selectedIv,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.25f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.25f));
                    scaleDown.setDuration(2*mAnimationLength);
                    scaleDown.start();

                    // Every other tile in the group is zeroed, relabelled with the new value, slid
                    // onto the tapped tile and hidden once its slide ends.
                    for (int i=0;i<resultTiles.size();i++) {
                        if (resultTiles.get(i)!=position) {
                            mNumbers[resultTiles.get(i)] = 0;
                            final MyLinearLayout mv = (MyLinearLayout) mMainGrid.getChildAt(resultTiles.get(i));
                            TextView currentNumberTV = (TextView) mv.getChildAt(0);
                            currentNumberTV.setText(String.valueOf(selectedNumber + 1));

                            // Offsets are the distance to the tapped tile; for example a tapped
                            // tile at left 200 and a group tile at left 100 gives translationX
                            // 100.
                            int vX = positionX - mv.getLeft();
                            int vY = positionY - mv.getTop();
                            ObjectAnimator moveTo = ObjectAnimator.ofPropertyValuesHolder(mv,
                                    PropertyValuesHolder.ofFloat("translationX", vX),
                                    PropertyValuesHolder.ofFloat("translationY", vY));
                            moveTo.setDuration(mAnimationLength);

                            moveTo.start();

                            mMainGrid.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mv.setVisibility(View.INVISIBLE);
                                }
                            }, mAnimationLength);
                        }
                    }

                    // The score is saved before the gains are added so an undo can return to it.
                    mLastScore = mScore;
                    addScoreRegular(selectedNumber+1);
                    // This must run before the new value is written into mNumbers, so that getMax
                    // still returns the old maximum; merging 7s when 7 is the highest value gives
                    // 8 > 7 and a 50-point bonus.
                    addScoreNewMax(selectedNumber+1);

                    // Group tiles below the tapped one were just zeroed, so the new tile moves
                    // down to the lowest empty cell in its column. For example, with cells 12 and
                    // 17 empty and 22 filled, tapping 7 places the value at 17.
                    if (position != getBottom(position)) {
                        mNumbers[position]=0;
                        position=getBottom(position);
                    }
                    mNumbers[position]=selectedNumber+1;
                    if (mSkin == 1) {
                        selectedNumberTV.setBackgroundColor(NumberAdapter.getSquareColor(selectedNumber + 1));
                    }

                    soundPool.play(mSoundConnect, 0.5f*mSoundVolume, 0.5f*mSoundVolume, 0, 0, 1f);

                    // Runs after twice the base time, once the slides have finished; it applies
                    // gravity and refill to mNumbers, then replaces the adapter so the whole grid
                    // is redrawn without the moved and hidden tile views. Achievement checks run
                    // only for achievements not yet earned, the stage task is checked, and finally
                    // the grid is checked for any move left.
                    mMainGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setScore(); // adding it to the score
                            fallDown(selectedNumber);
                            clearZeros();

                            NumberAdapter adapter = new NumberAdapter(getApplicationContext(), mNumbers, mMax, mSkin);
                            mMainGrid.setAdapter(adapter);

                            //check if bottomline Achievement has been achieved
                            if (!mAchievementBottomline) {
                                checkBottomLineAchievement();
                            }
                            //check if halffull Achievement has been achieved
                            if (!mAchievementHalfFull) {
                                checkHalfFullAchievement();
                            }
                            //check if onegreen Achievement has been achieved
                            if (!mAchievementOneGreen) {
                                checkOneGreenAchievement();
                            }
                            checkTaskStatus();
                            areAnyConnected();
                        }
                    }, mAnimationLength*2);

                } else {
                    // A lone tile changes nothing and only shakes.
                    shakeTile(selectedIv);
                }
            }
        });
    }

    /**
     * Sound samples are reloaded on every start, and one of two music tracks is picked at random,
     * after any previous player is released.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initializeSounds();

        int random = new Random().nextInt(2) + 1;

        if (music != null) {
            music.release();
        }

        if (random == 1) {
            music = MediaPlayer.create(this, R.raw.sanctuary_of_the_sky_gods);
        } else if (random == 2) {
            music = MediaPlayer.create(this, R.raw.gamma_burst);
        } else {
            music = MediaPlayer.create(this, R.raw.gamma_burst);
        }
        music.setVolume(mMusicVolume, mMusicVolume);
        music.setLooping(true);
        music.start();

        // Sends a high score that was saved on the device but has never been sent.
        initialSendHS();
    }

    @Override
    protected void onPause() {
        music.pause();
        super.onPause();
    }

    /**
     * Picks the background from the stage ID: below 10 uses land1, 10 to 19 land2 and 20 to 29
     * land3; higher IDs keep the layout's background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mStage!=null) {
            RelativeLayout rl = findViewById(R.id.GamePlayMainLayout);
            if (mStage.getID() < 10) {
                rl.setBackgroundResource(R.drawable.land1);
            } else if (mStage.getID() >= 10 && mStage.getID() <= 19) {
                rl.setBackgroundResource(R.drawable.land2);
            } else if (mStage.getID() >= 20 && mStage.getID() <= 29) {
                rl.setBackgroundResource(R.drawable.land3);
            }
        }
        music.start();
    }


    @Override
    protected void onDestroy() {
        // Cancelling the countdown keeps its onFinish from opening a dialog after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        music.stop();
        music.release();
        music = null;
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Releases any earlier pool and loads the five sound files from assets, closing each
     * descriptor once SoundPool has it; an IOException stops loading, and the remaining IDs keep
     * their old values.
     */
    private void initializeSounds() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetManager assetManager = this.getAssets();
            AssetFileDescriptor descriptor;

            // Load coin sound
            descriptor = assetManager.openFd("coinflip.ogg");
            mSoundCoin = soundPool.load(descriptor,0);
            descriptor.close();

            // Load connect sound
            descriptor = assetManager.openFd("connect.ogg");
            mSoundConnect = soundPool.load(descriptor,0);
            descriptor.close();

            // Load achievement sound
            descriptor = assetManager.openFd("achievement.ogg");
            mSoundAchievement = soundPool.load(descriptor,0);
            descriptor.close();

            // Load tilebreak sound
            descriptor = assetManager.openFd("tilebreak.ogg");
            mSoundHammer = soundPool.load(descriptor,0);
            descriptor.close();

            // Load Applause sound
            descriptor = assetManager.openFd("applause.ogg");
            mSoundApplause = soundPool.load(descriptor,0);
            descriptor.close();
        } catch (IOException e) {
        }
    }

    /**
     * Formats the time from millisA until millisB as hours and leftover minutes; for example a
     * difference of 5,400,000 ms gives 1 hour and 30 minutes. A gap under one minute, or a
     * negative gap, returns the "" literal.
     */
    private String getTimeDifference(long millisA, long millisB) {
        long milliseconds =  millisB - millisA;

        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);

        milliseconds = milliseconds % (60 * 60 * 1000);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        milliseconds = milliseconds % (60 * 1000);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

        if (hours > 0) {
            return String.format("%d hours and %d minutes", hours,minutes);
        } else if (minutes >0) {
            return String.format("%d hours and %d minutes", hours,minutes);
        }
        else {
            return "";
        }
    }

    /**
     * Requests a rewarded ad for the unit ID held in resources; the listener from onCreate
     * receives the outcome.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ad_unit_id), new AdRequest.Builder().build());
    }

    /**
     * Resets all per-game state, sets up the header for endless mode or the stage type, starts the
     * countdown for timed stages, fills the grid with random values 1..4 and shows the tutorial on
     * the very first game.
     */
    private void startGame() {
        //READ THE HIGH SCORE FROM THE DEVICE
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int iHighScore = prefs.getInt("highScore", 0);

        TextView txtHighScore = findViewById(R.id.playTxtHighScore);
        TextView txtScore = findViewById(R.id.playTxtScore);
        TextView txtStage = findViewById(R.id.playTxtStage);

        ImageView taskImg1 = findViewById(R.id.playTaskImg1);
        ImageView taskImg2 = findViewById(R.id.playTaskImg2);

        mTxtTimer=findViewById(R.id.playTxtTimer);
        LinearLayout timer= findViewById(R.id.playLLTimer);

        // Undo stays dimmed until the first merge turns it on.
        mImgUndo.setAlpha(0.3f); // Undo disabled

        mPlayerId = prefs.getString("playerId", "");
        mPlayerName = prefs.getString("playerName", "");

        // Endless mode shows the stored high score and hides the stage task images and stage name.
        if (mStage==null) {
            txtHighScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            txtHighScore.setText(getString(R.string.achievementsHighScore) + iHighScore);
            taskImg1.setVisibility(View.GONE);
            taskImg2.setVisibility(View.GONE);
            txtStage.setVisibility(View.GONE);
        } else {
            taskImg1.setImageResource(Stage.getStageImage(mStage));
            taskImg2.setImageResource(Stage.getStageImage(mStage));
            txtScore.setText(mStage.getTaskText());
            txtScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            txtStage.setVisibility(View.VISIBLE);
            txtStage.setText(mStage.getStageName());
            // Number stage types show the best number so far and Points types show points so far;
            // the timed types also start a countdown of getTaskTime() seconds that ticks once per
            // second.
            switch (mStage.getStageType()) {
                case Number:
                    txtHighScore.setText(getString(R.string.playBestSoFar));
                    break;
                case NumberInTime:
                    txtHighScore.setText(getString(R.string.playBestSoFar));
                    timer.setVisibility(View.VISIBLE);
                    // Each tick prints m:ss, so 75,000 ms left gives min 1, sec 15 and the text
                    // "1:15"; below ten seconds the text turns red and pulses one time, 2000 ms
                    // per cycle with 8 repeats.
                    mTimer=new CountDownTimer(mStage.getTaskTime()*1000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (mStageCompleted) {
                                this.cancel();
                            }
                            long min = millisUntilFinished / 60000;
                            long sec = (millisUntilFinished - min * 60000) / 1000;
                            mTxtTimer.setText(String.format("%d:%02d",min, sec));
                            if (min==0 && sec<10 && !mTimerHighlighted) {
                                mTimerHighlighted=true;
                                mTxtTimer.setTextColor(Color.parseColor("#9b0000"));
                                highlightView(mTxtTimer, 2000,8);
                            }

                        }

                        // When time runs out with the task unmet, the StageDialog opens in form 2,
                        // the same form onDialogNegativeClick uses for a stage that was not
                        // completed.
                        public void onFinish() {
                            if (!mStageCompleted) {
                                new StageDialog(GamePlayActivity.this,mStage,getString(R.string.btnClose),2).show();
                            }
                        }
                    }.start();
                    break;
                case AmountOfNumbers:
                    txtHighScore.setText(getString(R.string.playBestSoFar));
                    break;
                case Points:
                    txtHighScore.setText(getString(R.string.playPointsSoFar));
                    break;
                case PointsInTime:
                    txtHighScore.setText(getString(R.string.playPointsSoFar));
                    timer.setVisibility(View.VISIBLE);
                    // Same countdown as the NumberInTime case, for points stages.
                    mTimer=new CountDownTimer(mStage.getTaskTime()*1000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (mStageCompleted) {
                                this.cancel();
                            }
                            long min = millisUntilFinished / 60000;
                            long sec = (millisUntilFinished - min * 60000) / 1000;
                            mTxtTimer.setText(String.format("%d:%02d",min, sec));
                            if (min==0 && sec<10 && !mTimerHighlighted) {
                                mTimerHighlighted=true;
                                mTxtTimer.setTextColor(Color.parseColor("#9b0000"));
                                highlightView(mTxtTimer, 2000,8);
                            }

                        }

                        public void onFinish() {
                            if (!mStageCompleted) {
                                new StageDialog(GamePlayActivity.this,mStage,getString(R.string.btnClose),2).show();
                            }
                        }
                    }.start();
                    break;
            }
        }
        mFiveHammers = prefs.getInt("5hammers", 0);

        Log.i("Get 14 Play", "++++++++++++++++++++++++++++++++ Booster 5 hammers: " + mFiveHammers);

        _under3seconds = true;
        // An unused five-hammer booster gives 5 hammers in this game instead of 3; the first tap
        // then uses one booster charge.
        if (mFiveHammers>0) {
            mBombCounter = 5;
        } else {
            mBombCounter = 3;
        }
        mBombAdsWatched = 0;
        _startTime = 0;
        mScore = 0;
        mLastScore = 0;
        _moveMade = false;
        mUndoMade = false;
        _txtBomb.setText(String.valueOf(mBombCounter) + " x ");

        // Achievements earned in earlier games count as already shown, so their toasts do not
        // repeat.
        mAchievementBottomline = prefs.getBoolean("bottomLine", false);
        if (mAchievementBottomline) mAchievementBottomlineShown = true;
        mAchievementHalfFull = prefs.getBoolean("halfFull", false);
        if (mAchievementHalfFull) mAchievementHalfFullShown = true;
        mAchievementOneGreen = prefs.getBoolean("oneGreen", false);
        if (mAchievementOneGreen) mAchievementOneGreenShown = true;
        mAchievementFastFingers = prefs.getBoolean("fastFingers", false);
        if (mAchievementFastFingers) mAchievementFastFingersShown = true;
        mAchievementMade14 = prefs.getBoolean("made14",false);
        if (mAchievementMade14) mAchievementMade14Shown = true;

        mCoinCounter = prefs.getInt("coinCount", 0);
        mHammerCounter = prefs.getInt("hammerUsed", 0);

        // Both arrays are recreated for each game, so an undo cannot go back into a previous game.
        mPreviousNumbers = new int[mMax*mMax];
        mNumbers= new int[mMax*mMax];

        for (int i = 0; i< mMax; i++) {
            for (int j = 0; j< mMax; j++) {
                // Starting values are drawn from 1..4.
                mNumbers[i*mMax+j] = new Random().nextInt(4) + 1;
            }
        }

        NumberAdapter adapter = new NumberAdapter(this.getApplicationContext(), mNumbers, mMax, mSkin);
        mMainGrid.setAdapter(adapter);

        setScore();

        // The tutorial appears only while the stored firstGame flag is true, and the flag is
        // cleared at once.
        _firstGame = prefs.getBoolean("firstGame",true);
        if (_firstGame) {
            new HowToDialog(this).show();
            _firstGame = false;
            editor.putBoolean("firstGame", false);
            editor.commit();
        } else {
            showToast(getString(R.string.playGoodLuck));
        }
    }

    /**
     * Pulses a view to 125% size; a positive loops value adds that many repeats, so 8 plays nine
     * cycles, and 0 or less repeats forever.
     */
    private void highlightView(View v, int dur, int loops) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.25f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.25f));
        scaleDown.setDuration(dur);
        if (loops > 0) {
            scaleDown.setRepeatCount(loops);
        } else {
            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        }

        scaleDown.start();
    }

    /**
     * Rocks the view 0 to -10 to 10 to -10 to 0 degrees; the set's duration applies to each of the
     * four steps, so with the base time of 100 ms the shake lasts 400 ms.
     */
    private void shakeTile(View v) {
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("rotation", 0, -10);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("rotation", -10, 10);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("rotation", 10, -10);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("rotation", -10, 0);
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(v, pvh1);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(v,  pvh3);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(v,  pvh2);
        ObjectAnimator anim4 = ObjectAnimator.ofPropertyValuesHolder(v,  pvh4);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(anim1,anim3, anim2, anim4);
        animSet.setDuration(mAnimationLength);
        animSet.start();
    }

    /**
     * Places the coin image at the tile's left position and 360 px below its top, grows it while
     * lifting it 150 px over 400 ms, spins it twice over 1000 ms, and hides it at 1500 ms, when
     * both parts have finished.
     */
    private void showCoin(View selectedView, int vX, int vY) {
        final ImageView coin = findViewById(R.id.playCoin);
        coin.setVisibility(View.VISIBLE);
        coin.bringToFront();
        RelativeLayout.LayoutParams imagecoinLP = (RelativeLayout.LayoutParams) coin.getLayoutParams();

        imagecoinLP.leftMargin=vX;
        imagecoinLP.topMargin=vY+360;
        coin.setLayoutParams(imagecoinLP);
        coin.bringToFront();

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(coin,
                PropertyValuesHolder.ofFloat("scaleX", -0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", -0.0f, 1.0f), PropertyValuesHolder.ofFloat("translationY", -150f));
        anim.setDuration(4*mAnimationLength);
        ObjectAnimator animSpin = ObjectAnimator.ofPropertyValuesHolder(coin,
                PropertyValuesHolder.ofFloat("rotationY", 0, 720f));
        animSpin.setDuration(10*mAnimationLength);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(anim, animSpin);

        animSet.start();

        soundPool.play(mSoundCoin, mSoundVolume, mSoundVolume, 0, 0, 1f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                coin.setVisibility(View.GONE);
            }
        }, 15*mAnimationLength);
    }

    /**
     * Earned when all cells of the bottom row, indices 20 to 24 on a 5 x 5 grid, hold the same
     * value as the last cell; the flag is saved each time the check passes.
     */
    private boolean checkBottomLineAchievement() {
        boolean bResult = true;
        int tempNum = mNumbers[(mMax*mMax)-1];
        for (int i=(mMax*mMax)-1; i>=(mMax-1)*mMax;i--) {
            if (mNumbers[i] != tempNum) {
                bResult = false;
            }
        }
        if (bResult) {
            mAchievementBottomline=true;
            if (!mAchievementBottomlineShown) {
                mAchievementBottomlineShown = true;
                showToast(getString(R.string.playAchievement) + getString(R.string.achievementsTheBase));
                soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
            }
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bottomLine", true);
            editor.commit();
        }

        return bResult;
    }

    /**
     * Earned when at least mMax * mMax / 2 + 1 cells, 13 of 25, hold the value 5.
     */
    private boolean checkHalfFullAchievement() {
        boolean bResult = false;
        int count=0;
        for (int i=(mMax*mMax)-1; i>=0;i--) {
            if (mNumbers[i] == 5) {
                count++;
            }
        }
        if (count>=(mMax*mMax)/2+1) {
            bResult=true;
        }
        if (bResult) {
            mAchievementHalfFull=true;
            if (!mAchievementHalfFullShown) {
                mAchievementHalfFullShown = true;
                showToast(getString(R.string.playAchievement) + getString(R.string.achievementsHalfEmpty));
                soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
            }
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("halfFull", true);
            editor.commit();
        }

        return bResult;
    }

    /**
     * Counts cells holding 1, 4, 10 or 14, stops counting once the count passes 1, and grants the
     * achievement only when exactly one such cell exists.
     */
    private boolean checkOneGreenAchievement() {
        boolean bResult = false;
        int count=0;
        for (int i=(mMax*mMax)-1; i>=0;i--) {
            if (mNumbers[i] == 1 || mNumbers[i]==4 || mNumbers[i]==10 || mNumbers[i]==14) {
                count++;
            }
            if (count>1) {
                break;
            }
        }
        if (count==1) {
            bResult=true;
        }
        if (bResult) {
            mAchievementOneGreen=true;
            if (!mAchievementOneGreenShown) {
                mAchievementOneGreenShown = true;
                showToast(getString(R.string.playAchievement) + getString(R.string.achievementsGrinch));
                soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
            }
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("oneGreen", true);
            editor.commit();
        }

        return bResult;
    }

    /**
     * Does nothing in endless mode; otherwise, when the stage target is met, it unlocks and
     * selects the next stage, pays a coin reward, saves the scores, shows the success screen and
     * opens the wheel after 1.5 s.
     */
    private void checkTaskStatus() {
        if (mStage==null) return;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (mStage.getStageType()) {
            case Number:
            case NumberInTime:
                if (getMax()==mStage.getTaskNumber()) {
                    //Check the current Level to unlock
                    int unlockedLevel = prefs.getInt("unlockedLevel", 0);
                    // Only raises the unlock; for example finishing stage 4 with unlockedLevel 3
                    // stores 5, while unlockedLevel 7 is left alone.
                    if (unlockedLevel<mStage.getID()+1 && unlockedLevel!=mAvailableMaxLevel) {
                        editor.putInt("unlockedLevel", mStage.getID()+1);
                    }
                    editor.putInt("currentLevel", mStage.getID()+1);
                    mStageCompleted=true;
                    if (mStage.getID()==mAvailableMaxLevel) {
                        editor.putBoolean("showLastLevelMessage", true);
                    }
                    editor.commit();

                    // Calculate coins
                    if (mStage.getRewardType()== StageRewardType.Coin) {
                        mCoinCounter+=mStage.getRewardAmount();
                        writeCoinandHammerCounter();
                    }

                    // The scores are saved and sent here too, because a finished stage does not go
                    // through gameOver.
                    saveAchievementsAtGameOver();

                    showToast(getString(R.string.playDidIt));
                    soundPool.play(mSoundApplause, mSoundVolume, mSoundVolume, 0, 0, 1f);
                    mMainGrid.setAlpha(0.4f); // Dim the grid

                    GifImageView stars = findViewById(R.id.playGifStars);
                    stars.setVisibility(View.VISIBLE);

                    findViewById(R.id.playLLScore).setVisibility(View.GONE);
                    findViewById(R.id.playLLStageCompleted).setVisibility(View.VISIBLE);
                    // The delay lets the applause and the stars play before the wheel dialog
                    // covers them; mAction is set to 3 again inside showWheelOfFortune.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    mAction=3;
                                    GamePlayActivity.this.showWheelOfFortune();
                                }
                            },
                            1500);

                }
                break;
            case AmountOfNumbers:
                break;
            case Points:
            case PointsInTime:
                // Points stages are met at or above the target, while number stages need the
                // maximum to equal the task number exactly.
                if (mScore>=mStage.getTaskPoints()) {
                    //Check the current Level to unlock
                    int unlockedLevel = prefs.getInt("unlockedLevel", 0);
                    if (unlockedLevel<mStage.getID()+1 && unlockedLevel!=mAvailableMaxLevel) {
                        editor.putInt("unlockedLevel", mStage.getID()+1);
                    }
                    editor.putInt("currentLevel", mStage.getID()+1);
                    mStageCompleted=true;
                    if (mStage.getID()==mAvailableMaxLevel) {
                        editor.putBoolean("showLastLevelMessage", true);
                    }
                    editor.commit();

                    // Calculate coins
                    if (mStage.getRewardType()== StageRewardType.Coin) {
                        mCoinCounter+=mStage.getRewardAmount();
                        writeCoinandHammerCounter();
                    }

                    saveAchievementsAtGameOver();

                    showToast(getString(R.string.playDidIt));
                    soundPool.play(mSoundApplause, mSoundVolume, mSoundVolume, 0, 0, 1f);
                    mMainGrid.setAlpha(0.4f); // Dim the grid

                    GifImageView stars = findViewById(R.id.playGifStars);
                    stars.setVisibility(View.VISIBLE);

                    findViewById(R.id.playLLScore).setVisibility(View.GONE);
                    findViewById(R.id.playLLStageCompleted).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    mAction=3;
                                    GamePlayActivity.this.showWheelOfFortune();
                                }
                            },
                            1500);

                }
                break;
        }
    }

    /**
     * True while every measured tap gap stayed within three seconds and the maximum has reached
     * 10; saveAchievementsAtGameOver uses the result to store the achievement.
     */
    private boolean checkFastFingersAchievement() {
        boolean bResult = false;

        if (_under3seconds && getMax() >= 10) {
            bResult=true;
            if (!mAchievementFastFingersShown) {
                mAchievementFastFingersShown = true;
                showToast(getString(R.string.playAchievement) + getString(R.string.achievementsFastFingers));
                soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
            }
        }

        return bResult;
    }

    /**
     * Adds the new tile value to the score; level 0 adds half, rounded down by integer division,
     * so a new 5 gives 2.
     */
    private void addScoreRegular(int newNum) {
        if (mLevel==0) {
            mScore = mScore + (newNum/2);
        } else {
            mScore = mScore + (newNum);
        }

        setScore();
    }

    /**
     * Adds a one-time bonus when a merge creates a value above the current maximum; values up to 4
     * and values above 20 add nothing. From 30 on, each bonus is the sum of the two before it, for
     * example 340 + 550 = 890, and level 0 again halves it.
     */
    private void addScoreNewMax(int newNum) {
        int scoreToAdd = 0;
        if (newNum <= 4) return;

        if (newNum>getMax()) {
            switch (newNum) {
                case 5:
                    scoreToAdd = 10;
                    break;
                case 6:
                    scoreToAdd = 20;
                    break;
                case 7:
                    scoreToAdd = 30;
                    break;
                case 8:
                    scoreToAdd = 50;
                    break;
                case 9:
                    scoreToAdd = 80;
                    break;
                case 10:
                    scoreToAdd = 130;
                    break;
                case 11:
                    scoreToAdd = 210;
                    break;
                case 12:
                    scoreToAdd = 340;
                    break;
                case 13:
                    scoreToAdd = 550;
                    break;
                case 14:
                    scoreToAdd = 890;
                    break;
                case 15:
                    scoreToAdd = 1440;
                    break;
                case 16:
                    scoreToAdd = 2330;
                    break;
                case 17:
                    scoreToAdd = 3770;
                    break;
                case 18:
                    scoreToAdd = 6100;
                    break;
                case 19:
                    scoreToAdd = 9870;
                    break;
                case 20:
                    scoreToAdd = 15970;
                    break;
            }
            if (mLevel == 0) {
                mScore = mScore + (scoreToAdd / 2);
            } else {
                mScore = mScore + (scoreToAdd);
            }
            setScore();

        }

    }

    /**
     * Number stages show the current maximum in the score slot, points stages and endless mode
     * show the score, and AmountOfNumbers leaves the text unchanged; the coin label is refreshed
     * in every case.
     */
    private void setScore() {
        TextView txtScore = findViewById(R.id.txtScore);
        if (mStage==null) {
            txtScore.setText(String.valueOf(mScore));
        } else {
            switch (mStage.getStageType()) {
                case Number:
                case NumberInTime:
                    txtScore.setText(String.valueOf(getMax()));
                    break;
                case AmountOfNumbers:
                    break;
                case Points:
                case PointsInTime:
                    txtScore.setText(String.valueOf(mScore));
                    break;
            }
        }

        TextView txtCoins = findViewById(R.id.txtmainCoins);
        txtCoins.setText("x " + String.valueOf(mCoinCounter));
    }

    /**
     * Applies gravity from the bottom row upward: each empty cell takes the nearest non-empty
     * value above it in the same column, and row 0 is left for clearZeros. A column holding 3, 0,
     * 2, 0, 0 from top to bottom becomes 0, 0, 0, 3, 2.
     */
    private void fallDown(int selectedNumber) {
        for (int row = mMax-1; row > 0; row--) {
            for (int column = mMax-1; column >= 0; column--) {
                int positionToCheck = row*mMax + column;
                if (mNumbers[positionToCheck]==0) {
                    int source = getFirstNotZero(positionToCheck);
                    if (source>=0) {
                        mNumbers[positionToCheck] = mNumbers[source];
                        mNumbers[source] = 0;
                    } else {
                        mNumbers[positionToCheck] = 0;
                    }
                }
            }
        }
    }

    /**
     * Refills every empty cell. On level 1 values come from 1..max(max - 2, 3), so a maximum of 7
     * allows 1..5; on other levels they come from 3..max(max - 4, 3) + 2, capped at max - 1, so a
     * maximum of 9 gives 3..7.
     */
    private void clearZeros() {
        ArrayList<Integer> zeroTiles = new ArrayList<>();
        for (int row=0; row<mMax; row++) {
            for (int col=0; col<mMax; col++) {
                if (mNumbers[row*mMax+col] == 0) {
                    zeroTiles.add(row*mMax+col);
                    if (mLevel == 1) {
                        mNumbers[row*mMax+col] = new Random().nextInt(Math.max(getMax()-2,3)) + 1;
                    } else {
                        mNumbers[row*mMax+col] = Math.min(getMax()-1, new Random().nextInt(Math.max(getMax()-4,3)) + 3);
                    }
                }
            }
        }
    }

    /**
     * Scans the whole grid for its largest value; as a side effect, the first time the value
     * reaches 14 it stores the made14 achievement and shows its toast once.
     */
    private int getMax() {
        int maxNumber = 0;
        for (int i=0; i<mNumbers.length;i++) {
            if (mNumbers[i] > maxNumber) {
                maxNumber = mNumbers[i];
            }
        }
        if (!mAchievementMade14 && maxNumber>=14) {
            mAchievementMade14 = true;
            if (!mAchievementMade14Shown) {
                mAchievementMade14Shown=true;
                showToast(getString(R.string.playAchievement) + getString(R.string.achievementsGet14));
            }
            //save achievement
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("made14", true);
            editor.commit();
        }
        return maxNumber;
    }

    /**
     * Walks up the column from currentPos and returns the nearest cell above that holds a value,
     * or -1 once the top row is reached; for example, from 17 it checks 12, then 7, then 2.
     */
    private int getFirstNotZero(int currentPos) {
        if (currentPos<mMax) {
            return -1;
        } else {
            if (mNumbers[currentPos-mMax]==0) {
                return getFirstNotZero(currentPos-mMax);
            } else {
                return currentPos-mMax;
            }
        }
    }

    /**
     * Walks down the column while the cell below is empty and stops at the last row (an index
     * above 19 on a 5 x 5 grid) or above the first filled cell.
     */
    private int getBottom(int startingposition) {
        if (startingposition>(mMax-1)*mMax-1) {
            return startingposition;
        } else {
            if (mNumbers[startingposition+mMax]==0) {
                return getBottom(startingposition+mMax);
            } else {
                return startingposition;
            }
        }
    }

    /**
     * Searches every cell for a group of at least two; with none left, a hammer hint appears if
     * hammers remain, otherwise the game offers one hammer ad (mAction 1) or ends after an ad was
     * already watched.
     */
    private void areAnyConnected() {
        boolean anyConnected = false;
        for (int position=0; position < mNumbers.length; position++) {
            ArrayList<Integer> connectedTiles = new ArrayList<>();
            ArrayList<Integer> resultTiles = new ArrayList<>();
            //CHECK NEIGHBORS
            connectedTiles.addAll(getConnectedTiles(position, connectedTiles));
            //REMOVE THE DUPLICATES
            for (int i=0; i<connectedTiles.size();i++) {
                if (!resultTiles.contains(connectedTiles.get(i)))
                    resultTiles.add(connectedTiles.get(i));
            }
            if (resultTiles.size()>1) {
                anyConnected = true;
                break;
            }
        }
        if (!anyConnected) {
            if (mBombCounter == 0) {
                if (mBombAdsWatched == 0) {
                    mAction = 1;
                    FragmentManager fm = getSupportFragmentManager();
                    CustomDialogFragment cdf = new CustomDialogFragment(this, getString(R.string.playNoMoreMovesTitle), getString(R.string.playNoMoreMovesMessage), false);
                    cdf.show(fm, "get_extrahammer");
                } else {
                    gameOver();
                }
            } else {
                showToast(getString(R.string.playBreakTile));
            }
        }
    }

    /**
     * Sends the stored high score once, when it is above zero and has never been sent; the week
     * and month keys are written to preferences first so that later saves compare against them.
     */
    private void initialSendHS () {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        boolean hsEverSaved = prefs.getBoolean("hsEverSent", false);
        int highScore = prefs.getInt("highScore",0);

        if (!hsEverSaved && highScore > 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added; scores are zero-padded to six digits,
            // so 4200 becomes "004200" after the key.
            int month = calendar.get(Calendar.MONTH) + 1;
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            String currentKeyM = String.valueOf(year) + "_" + String.valueOf(month);
            String currentKeyW = String.valueOf(HighScore.getWeekYear(calendar)) + "_" + String.valueOf(week);
            String currentValueW = currentKeyW + "_" + String.format("%06d",highScore);
            String currentValueM = currentKeyM + "_" + String.format("%06d",highScore);

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getNetworkCountryIso();

            // Send new High Scores for Month and Week
            // Create HighScore object
            final HighScore hs = new HighScore(mPlayerId, mPlayerName, countryCode, highScore);

            editor.putString("monthlyHighScore", currentValueM);
            editor.putString("weeklyHighScore", currentValueW);
            editor.putBoolean("hsEverSent", true);
            editor.commit();

            sendHighScore(hs);
        }
    }

    /**
     * Compares the score with the stored week, month and overall records and sends one HighScore
     * record carrying whichever of them changed.
     */
    private void saveAchievementsAtGameOver() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int highScore = prefs.getInt("highScore",0);
        String weeklyHigh = prefs.getString("weeklyHighScore","");
        String monthlyHigh = prefs.getString("monthlyHighScore","");

        boolean needToSendHSM;
        boolean needToSendHSW;

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        String currentKeyM = String.valueOf(year) + "_" + String.valueOf(month);
        String currentKeyW = String.valueOf(HighScore.getWeekYear(calendar)) + "_" + String.valueOf(week);
        String currentValueW = currentKeyW + "_" + String.format("%06d",mScore);
        String currentValueM = currentKeyM + "_" + String.format("%06d",mScore);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();

        // Create HighScore object
        final HighScore hs = new HighScore(mPlayerId, mPlayerName, countryCode, highScore);


        // If no High Score was saved for the week or the key has changed, update
        if (weeklyHigh == "" || !weeklyHigh.startsWith(currentKeyW) || (weeklyHigh.startsWith(currentKeyW) && weeklyHigh.compareTo(currentValueW) < 0)) {
            needToSendHSW = true;
        } else {
            needToSendHSW = false;
        }

        // If no High Score was saved for the month or the key has changed, update
        if (monthlyHigh == "" || !monthlyHigh.startsWith(currentKeyM) || (monthlyHigh.startsWith(currentKeyM) && monthlyHigh.compareTo(currentValueM) < 0)) {
            needToSendHSM = true;
        } else {
            needToSendHSM = false;
        }

        // Send new High Scores for Month and Week
        // If the High Score for the month is not the same, update
        if (needToSendHSM) {
            editor.putString("monthlyHighScore", currentValueM);
            editor.commit();

            hs.setMonthPoints(currentValueM);
            hs.setCountryMonthPoints(countryCode + "_" + currentValueM);
        }

        // If the High Score for the week is not the same, update
        if (needToSendHSW) {
            editor.putString("weeklyHighScore", currentValueW);
            editor.commit();

            hs.setWeekPoints(currentValueW);
            hs.setCountryWeekPoints(countryCode + "_" + currentValueW);
        }

        // Send HighScore global
        //if mScore > available highScore, update
        if (mScore > highScore) {
            if (!mAchievementHighScoreShown) {
                mAchievementHighScoreShown=true;
                showToast(getString(R.string.playNewHighScore));
            }
            editor.putInt("highScore", mScore);
            editor.commit();

            hs.setPoints(mScore);
            hs.setCountryPoints(countryCode + "_" + String.format("%06d",mScore));
        }

        if (mScore > highScore || needToSendHSM || needToSendHSW) {
            sendHighScore(hs);
        }

        // Fast Fingers is stored only here, at game or stage end.
        if (!mAchievementFastFingers && checkFastFingersAchievement()) {
            editor.putBoolean("fastFingers", true);
            editor.commit();
        }

    }

    /**
     * Skipped when the player name is the empty default; otherwise it signs in and stores the
     * record once sign-in succeeds.
     */
    private void sendHighScore(final HighScore hs) {
        if (mPlayerName!="" && mPlayerName!=null) {
            final String userName = "game.account@example.com";
            final String password = "PASSWORD_PLACEHOLDER";

            mAuth = FirebaseAuth.getInstance();

            // The database write happens only in the completion callback, after the sign-in has
            // succeeded.
            mAuth.signInWithEmailAndPassword(userName, password)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.v("Get 14!", e.toString());
                            Toast.makeText(getApplicationContext(), "Login failed: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Get a reference to our highScores
                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                DatabaseReference hsRef = database.getReference().child("highScores");

                                // Writes under highScores/<player name>, replacing whatever record
                                // was stored under that name.
                                hsRef.child(mPlayerName).setValue(hs);

                            } else {
                                Toast.makeText(getApplicationContext(), "Login failed! Please try again later", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

        }
    }

    /**
     * mAction 2 marks endless mode and 3 marks a stage, so that a later onDialogPositiveClick or
     * onDialogNegativeClick can follow the matching branch.
     */
    private void showWheelOfFortune() {
        mAction = 2;
        if(mStage!= null) {
            mAction = 3;
        }
        FragmentManager fm = getSupportFragmentManager();
        WheelofFortuneDialogFragment wof = new WheelofFortuneDialogFragment(GamePlayActivity.this, getString(R.string.wheelTitle), getString(R.string.wheelMessage), false, getString(R.string.wheelButton));
        wof.show(fm, "wheel");
    }

    /**
     * Scores are saved before the wheel dialog opens.
     */
    private void gameOver() {
        saveAchievementsAtGameOver();
        showWheelOfFortune();
    }

    /**
     * Saves coins and hammer uses together, so every change to either counter rewrites both.
     */
    private void writeCoinandHammerCounter() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("coinCount", mCoinCounter);
        editor.putInt("hammerUsed", mHammerCounter);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        quitGame();
    }

    public void close(View view) {
        quitGame();
    }

    /**
     * Asks for confirmation only after the first move, when energy or booster charges have already
     * been spent; before that the activity just closes.
     */
    private void quitGame() {
        if (_moveMade) {
            SimpleDialog sd = new SimpleDialog(this, getString(R.string.playQuitTitle), getString(R.string.playQuitMessage), true, false, "");
            sd.show();
        } else {
            finish();
        }
    }

    /**
     * mAction 5 makes a positive answer show a rewarded ad with mAdType 2, which pays five coins.
     */
    public void showStoreCoinAd(View v) {
        mAction=5;
        FragmentManager fm = this.getSupportFragmentManager();
        CustomDialogFragment cdf = new CustomDialogFragment(this, getString(R.string.mainGet5CoinsTitle), getString(R.string.mainGet5CoinsMessage),false);
        cdf.show(fm, "get_coins");
    }

    /**
     * If no ad has loaded yet, only a wait message appears; otherwise mAdType 1 makes the reward a
     * hammer.
     */
    public void showAd(View v) {
        if (mRewardedVideoAd.isLoaded()) {
            mAdType=1;
            mRewardedVideoAd.show();
        }  else {
            showToast(getString(R.string.adWait));
        }
    }

    public void showHowTo(View v) {
        new HowToDialog(this).show();
    }

    /**
     * Undo is allowed only after a move and only once for each merge, since every merge clears
     * mUndoMade; it costs 2 coins, so players with fewer get the shop hint instead.
     */
    public void undoLastMove(View v) {
        if (_moveMade && !mUndoMade) {
            if (mCoinCounter<2) {
                //show no coins dialog
                SimpleDialog sd = new SimpleDialog(this, getString(R.string.shopNotEnoughCoins), getString(R.string.playGetMoreCoinsMessage), false, true, getString(R.string.btnClose));
                sd.show();
            } else {
                FragmentManager fm = this.getSupportFragmentManager();
                CustomDialogFragment undoMove = new CustomDialogFragment(this, getString(R.string.playUndoTitle), getString(R.string.playUndoMessage), false);
                undoMove.show(fm, "undolastmove");

                mAction = 4;
            }
        }
    }

    private void showToast(String message) {
        Toast toast= Toast.makeText(getBaseContext(),message, Toast.LENGTH_SHORT);
        // Shows the toast near the top of the screen, 120 px down from the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

    /**
     * Collects same-valued orthogonal neighbours recursively, sharing visitedTiles across calls so
     * cells are not expanded again. Horizontal steps check the column with mod, so cells 4 and 5
     * are not joined even though they sit next to each other in the array. A tapped 6 next to an
     * equal 7 returns 7, then 6 again from 7's recursion.
     */
    private ArrayList<Integer> getConnectedTiles(int position, ArrayList<Integer> visitedTiles) {
        ArrayList<Integer> connectedTiles = new ArrayList<>();
        if (position<mNumbers.length-1) {
            if (mNumbers[position] == mNumbers[position+1] && mod(position,mMax)!=mMax-1 && !visitedTiles.contains(position+1)) {
                connectedTiles.add(position+1);
                visitedTiles.add(position+1);
            }
        }
        if (position>0) {
            if (mNumbers[position] == mNumbers[position-1] && mod(position,mMax)!=0 && !visitedTiles.contains(position-1)) {
                connectedTiles.add(position-1);
                visitedTiles.add(position-1);
            }
        }
        if (position>=mMax) {
            if (mNumbers[position] == mNumbers[position-mMax] && !visitedTiles.contains(position-mMax)) {
                connectedTiles.add(position-mMax);
            }
        }
        if (position<mNumbers.length-mMax) {
            if (mNumbers[position] == mNumbers[position+mMax] && !visitedTiles.contains(position+mMax)) {
                connectedTiles.add(position+mMax);
                visitedTiles.add(position+mMax);
            }
        }
        // Results of recursive calls are appended to the list being iterated, so they are expanded
        // in the same loop.
        if (!connectedTiles.isEmpty()) {
            for (int t=0;t<connectedTiles.size();t++) {
                connectedTiles.addAll(getConnectedTiles(connectedTiles.get(t), visitedTiles));
            }
        }
        return connectedTiles;
    }

    /**
     * Remainder that is never negative, for example mod(-1, 5) = 4.
     */
    private int mod(int x, int m) {
        return (x%m + m)%m;
    }

    /**
     * Updates the hammer count and picks the widgets: with hammers left, the draggable hammer is
     * drawn upright at 0.75 scale, or 1.25 on large screens, which removes the tilt added on
     * touch. With none left, a disabled image shows, and the ad button appears only until one
     * hammer ad has been watched.
     */
    private void showBomb() {
        Button btn = findViewById(R.id.btnplayHammerforAd);
        TextView txt = findViewById(R.id.textplayHammerCounter);
        ImageView bombDis = findViewById(R.id.imgBombDisabled);
        ImageView imgBomb = findViewById(R.id.imgBomb);

        _txtBomb.setText(String.valueOf(mBombCounter) + " x ");
        Log.i("Get14 game play", ">>>>>>>>>>>>>>>>>>>>>>>>>> _bombCounter: " + mBombCounter);
        Log.i("Get14 game play", ">>>>>>>>>>>>>>>>>>>>>>>>>> _bombAdsWatched: " + mBombAdsWatched);

        if (mBombCounter > 0) {
            imgBomb.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
            bombDis.setVisibility(View.GONE);

            float scale = 0.75f;
            // Larger hammer on large and extra large screens
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                scale = 1.25f;
            }

            final Matrix CurrentRotationMatrix = new Matrix();
            imgBomb.setScaleType(ImageView.ScaleType.MATRIX);
            CurrentRotationMatrix.postRotate(0, imgBomb.getDrawable().getBounds().width() / 2, imgBomb.getDrawable().getBounds().height() / 2);
            CurrentRotationMatrix.postScale(scale, scale);
            imgBomb.setImageMatrix(CurrentRotationMatrix);
        } else {
            if (mBombAdsWatched < 1) {
                btn.setVisibility(View.VISIBLE);
                txt.setVisibility(View.GONE);
            } else {
                txt.setVisibility(View.VISIBLE);
            }

            imgBomb.setVisibility(View.GONE);
            bombDis.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // mAction 1: the player accepted the ad offered when no moves were left.
        if (mAction==1) {
            Log.e("GamePlayActivity", "positive");
            Button b = findViewById(R.id.btnplayHammerforAd);
            showAd(b);
        } else if (mAction==2) {
            // In endless mode the game-over dialog shows the final score; stage games show nothing
            // here.
            if (mStage==null) {
                SimpleDialog sd = new SimpleDialog(this, getString(R.string.playGameOverTitle), getString(R.string.playGameOverMessage) + String.valueOf(mScore), true, true, getString(R.string.ok));
                sd.show();
            }

        } else if (mAction==3) {
            new StageDialog(this, mStage,getString(R.string.mainGreat),1).show();
        } else if (mAction==4) {
            //Undo the last Move
            mUndoMade=true;
            mImgUndo.setAlpha(0.3f); // Deactivate Undo
            mScore=mLastScore;
            setScore();
            // A copy is taken so that later moves cannot change the stored snapshot.
            this.mNumbers=Arrays.copyOf(mPreviousNumbers, mPreviousNumbers.length);

            NumberAdapter adapter = new NumberAdapter(this.getApplicationContext(), mNumbers, mMax, mSkin);
            mMainGrid.setAdapter(adapter);
            mCoinCounter=mCoinCounter-2;
            writeCoinandHammerCounter();
            setScore();
        } else if (mAction==5) {
            //Show rewarded  ad
            if (mRewardedVideoAd.isLoaded()) {
                mAdType=2;
                mRewardedVideoAd.show();
            }  else {
                showToast(getString(R.string.adWait));
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Declining the extra-hammer ad ends the game.
        if (mAction==1) {
            Log.d("GamePlayActivity", "negative");
            gameOver();
        } else if (mAction==2) {
            if (mStage==null) {
                SimpleDialog sd = new SimpleDialog(this, getString(R.string.playGameOverTitle), getString(R.string.playGameOverMessage) + String.valueOf(mScore), true, true, getString(R.string.ok));
                sd.show();
            }
        } else if (mAction==3) {
            // The StageDialog form depends on whether the stage target was met: 1 when completed,
            // 2 when not.
            if (!mStageCompleted) {
                new StageDialog(this, mStage,getString(R.string.btnClose),2).show();
            } else {
                new StageDialog(this, mStage,getString(R.string.mainGreat),1).show();
            }

        }
    }

    /**
     * Runs for every touch event it receives, without checking the action: it tilts the hammer 20
     * degrees around the drawable's centre, starts a drag carrying the tag as plain text and the
     * view as local state, and hides the original while its shadow follows the finger.
     */
    private final class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            final Matrix CurrentRotationMatrix = new Matrix();

            ImageView img = (ImageView)view;
            img.setScaleType(ImageView.ScaleType.MATRIX);
            CurrentRotationMatrix.postRotate(20, img.getDrawable().getBounds().width() / 2, img.getDrawable().getBounds().height() / 2);
            img.setImageMatrix(CurrentRotationMatrix);

            ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());

            String[] clipDescription = new String[1];
            clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

            ClipData dragData = new ClipData(view.getTag().toString(), clipDescription, item);
            View.DragShadowBuilder dragshadow = new View.DragShadowBuilder(view);

            view.startDrag(dragData, dragshadow, view, 0);
            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Shared by the hammer image and the grid: it shows a hint when a drag starts, breaks the tile
     * under a drop on the grid, and restores the hammer display when the drag ends.
     */
    class MyDragListener implements View.OnDragListener {


        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (mBombCounter>0) {
                        TextView txtM = findViewById(R.id.textMessage);
                        txtM.setText(getString(R.string.playHitATile));
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    // Dropped on the grid: break the tile under the hammer

                    if (v == findViewById(R.id.playMainGrid) && mBombCounter > 0) {
                        final GridView grid = (GridView) v;
                        // The drop coordinates are relative to the grid, so pointToPosition maps
                        // them to a cell; a drop between cells gives -1 and is ignored by the
                        // range check.
                        final int position = grid.pointToPosition((int) event.getX(), (int) event.getY());
                        if (position>=0 && position < mMax*mMax) {
                            final MyLinearLayout selectedIv = (MyLinearLayout) grid.getChildAt(position);

                            TextView selectedNumberTV = (TextView) selectedIv.getChildAt(0);
                            selectedNumberTV.setText("");

                            soundPool.play(mSoundHammer, mSoundVolume, mSoundVolume, 0, 0, 1f);
                            // Context.getDrawable(int) needs API 21, so older devices use
                            // ContextCompat.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                selectedNumberTV.setBackground(getDrawable(R.drawable.explosion_128));
                            } else {
                                selectedNumberTV.setBackground(ContextCompat.getDrawable(GamePlayActivity.this,R.drawable.explosion_128));

                            }
                            ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(selectedIv,
                                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.25f),
                                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.25f));
                            scaleUp.setDuration(1*mAnimationLength);

                            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(selectedIv,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.25f, 0.75f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.25f, 0.75f));
                            scaleDown.setDuration(1*mAnimationLength);

                            ObjectAnimator scaleDown2 = ObjectAnimator.ofPropertyValuesHolder(selectedIv,
                                    PropertyValuesHolder.ofFloat("scaleX", 0.75f, 1.0f),
                                    PropertyValuesHolder.ofFloat("scaleY", 0.75f, 1.0f));
                            scaleDown2.setDuration(mAnimationLength/2);

                            // Bounces the tile over 250 ms (100 + 100 + 50); the grid update waits
                            // 300 ms so the explosion stays visible until the animation ends.
                            AnimatorSet as = new AnimatorSet();
                            as.playSequentially(scaleUp,scaleDown,scaleDown2);

                            as.start();

                            grid.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The broken cell goes through the same fall, refill, redraw,
                                    // achievement and move-check path used after a merge.
                                    mNumbers[position] = 0;
                                    fallDown(position);
                                    clearZeros();

                                    NumberAdapter adapter = new NumberAdapter(getApplicationContext(), mNumbers, mMax, mSkin);
                                    mMainGrid.setAdapter(adapter);

                                    //check if bottomline Achievement has been achieved
                                    if (!mAchievementBottomline) {
                                        checkBottomLineAchievement();
                                    }
                                    //check if halffull Achievement has been achieved
                                    if (!mAchievementHalfFull) {
                                        checkHalfFullAchievement();
                                    }
                                    //check if onegreen Achievement has been achieved
                                    if (!mAchievementOneGreen) {
                                        checkOneGreenAchievement();
                                    }

                                    //Add Hammer count to total Hammer count
                                    mHammerCounter = mHammerCounter + 1;
                                    writeCoinandHammerCounter();

                                    // The equality check shows the Hammer Time toast only on the
                                    // use that brings the total to exactly 500.
                                    if (mHammerCounter==500) {
                                        showToast(getString(R.string.playAchievement) + getString(R.string.achievementsHammerTime));
                                        soundPool.play(mSoundAchievement, mSoundVolume, mSoundVolume, 0, 0, 1f);
                                    }

                                    areAnyConnected();
                                }
                            }, mAnimationLength * 3);

                            // Decremented at drop time rather than after the delay, so showBomb
                            // and any further drop see the reduced count at once.
                            mBombCounter = mBombCounter -1;
                            showBomb();
                        }

                    } else {
                        // Not dropped on the grid: show the hammer again
                        ImageView imgBomb=findViewById(R.id.imgBomb);
                        imgBomb.setVisibility(View.VISIBLE);
                    }
                    break;
                // Restores the hammer widgets and clears the hint; the hammer is made visible
                // again only while hammers remain.
                case DragEvent.ACTION_DRAG_ENDED:
                    TextView txtMessage = findViewById(R.id.textMessage);
                    ImageView bomb = findViewById(R.id.imgBomb);
                    showBomb();
                    txtMessage.setText("");
                    if (mBombCounter>0) {
                        bomb.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }

}
