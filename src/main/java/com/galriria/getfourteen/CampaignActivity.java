/*
 * Shows the campaign's stages in a full-screen list in which only rows up to the stored unlocked
 * level can be tapped, and a tap opens a StageDialog for that stage. onCreate loads the stages
 * once and wires the click listener. onResume reads the "MyPref" preferences again on every
 * return, rebuilds the adapter against the current limit and scrolls to the stored current level.
 * It also shows a one-time message when the last-level flag is set, then clears the flag.
 */
package com.galriria.getfourteen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Lists the stages. Those up to "unlockedLevel" can be played; tapping one opens its StageDialog.
 */
public class CampaignActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and reused by every adapter built in onResume, so a row's position
     * is also its index here for the click handler.
     */
    private List<Stage> mStages;
    /**
     * Highest playable stage index, inclusive: 0 leaves only the first row enabled.
     */
    private int mUnlockedLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_campaign);

        mStages = Stages.getStages(this);
        ListView campaignList = findViewById(R.id.campaignList);
        campaignList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only enabled rows reach this listener, because the adapter's isEnabled blocks
                // the others; the stage passed is the one at the tapped position.
                new StageDialog(CampaignActivity.this, mStages.get(position), getString(R.string.campaignPlay), 0).show();
            }
        });
    }

    /**
     * Runs again when a game ends, so a newly unlocked stage shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        mUnlockedLevel = prefs.getInt("unlockedLevel", 0);

        ListView campaignList = findViewById(R.id.campaignList);
        // A fresh adapter on each resume redraws the rows against the new limit; with
        // unlockedLevel 2, rows 0 to 2 are tappable and rows from 3 on are not.
        campaignList.setAdapter(new ArrayAdapter<Stage>(this, android.R.layout.simple_list_item_1, mStages) {
            @Override
            public boolean isEnabled(int position) {
                return position <= mUnlockedLevel;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // isEnabled alone only blocks clicks; enabling the row view makes locked rows look
                // disabled too, and doing it on every call resets recycled views.
                view.setEnabled(isEnabled(position));
                return view;
            }
        });
        // Puts the current stage's row at the top of the list.
        campaignList.setSelection(prefs.getInt("currentLevel", 0));

        // Set by GamePlayActivity when the last stage is completed.
        if (prefs.getBoolean("showLastLevelMessage", false)) {
            new SimpleDialog(this, getString(R.string.campaignLastLevelTitle), getString(R.string.campaignLastLevelMessage),
                    false, true, getString(R.string.mainGreat)).show();
            // Cleared and committed at once, so the next resume does not show the message again.
            editor.putBoolean("showLastLevelMessage", false);
            editor.commit();
        }
    }

    public void close(View view) {
        finish();
    }
}
