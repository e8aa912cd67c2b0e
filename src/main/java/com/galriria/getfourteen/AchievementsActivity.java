/*
 * Builds an achievements screen from progress saved in the private "MyPref" preferences. For each
 * achievement, when the stored high score, counter or flag passes its threshold, the star image is
 * swapped for the full star. The high score, hammer uses and coin count are also written into text
 * views. Nothing is written back, so the screen only reflects values saved under these keys
 * elsewhere.
 */
package com.galriria.getfourteen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AchievementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_achievements);


        // Missing keys fall back to 0 or false, so a fresh install leaves every star as the layout
        // draws it and shows counts of 0.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        int highScore = prefs.getInt("highScore",0);

        // Score thresholds are strict: exactly 500 does not earn Beginner, but 501 does. The tiers
        // are checked independently, so a score of 2500 fills all three stars.
        if(highScore>500){
            //Beginner
            ImageView star = findViewById(R.id.imageBeginner);
            star.setImageResource(R.drawable.starfull);
        }
        TextView txtHighScore = findViewById(R.id.playTxtHighScore);
        // The label and the number are joined with no separator, so any spacing must come from the
        // string resource.
        String achievementHighScoreTxt = getString(R.string.achievementsHighScore)+String.valueOf(highScore);
        txtHighScore.setText(achievementHighScoreTxt);
        if(highScore>1000){
            //advanced
            ImageView star = findViewById(R.id.imageAdvanced);
            star.setImageResource(R.drawable.starfull);
        }
        if(highScore>2000){
            //master
            ImageView star = findViewById(R.id.imageMaster);
            star.setImageResource(R.drawable.starfull);
        }
        if(prefs.getBoolean("made14",false)){
            //getfourteen
            ImageView star = findViewById(R.id.imageGetFourteen);
            star.setImageResource(R.drawable.starfull);
        }
        if(prefs.getBoolean("bottomLine",false)){
            //Thebase
            ImageView star = findViewById(R.id.imageTheBase);
            star.setImageResource(R.drawable.starfull);
        }
        if(prefs.getBoolean("halfFull",false)){
            //halfEmpty
            ImageView star = findViewById(R.id.imageHalfEmpty);
            star.setImageResource(R.drawable.starfull);
        }
        if(prefs.getBoolean("oneGreen",false)){
            //grinch
            ImageView star = findViewById(R.id.imageGrinch);
            star.setImageResource(R.drawable.starfull);
        }
        if(prefs.getBoolean("fastFingers",false)){
            //fastFingers
            ImageView star = findViewById(R.id.imageFastFingers);
            star.setImageResource(R.drawable.starfull);
        }
        int hammerUsed = prefs.getInt("hammerUsed",0);
        TextView txtHammerUsed = findViewById(R.id.txtAchievementHammer);
        String achievementHammerTxt = getString(R.string.achievementsHammerTimeDesc)+
                " ("+String.valueOf(hammerUsed)+" "+getString(R.string.achievementsSoFar)+")";
        txtHammerUsed.setText(achievementHammerTxt);
        // This counter uses >= unlike the score tiers, so exactly 500 uses earns the star.
        if(hammerUsed>=500){
            //hammerTime
            ImageView star = findViewById(R.id.imageHammerTime);
            star.setImageResource(R.drawable.starfull);
        }
        int coinCount = prefs.getInt("coinCount",0);
        TextView txtCoinCount = findViewById(R.id.txtAchievementCoins);
        String achievementCoinTxt = getString(R.string.achievementsFindersKeepersDesc)+
                " ("+String.valueOf(coinCount)+" "+getString(R.string.achievementsSoFar)+")";
        txtCoinCount.setText(achievementCoinTxt);
        // The same inclusive rule applies here, so exactly 1000 coins earns the star.
        if(coinCount>=1000){
            //findersKeepers
            ImageView star = findViewById(R.id.imageFindersKeepers);
            star.setImageResource(R.drawable.starfull);
        }
    }


    /**
     * The public void method with a single View parameter matches the signature an android:onClick
     * attribute expects.
     */
    public void close(View view){
        finish();
    }
}
