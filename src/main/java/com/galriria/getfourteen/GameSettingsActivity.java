/*
 * Builds the settings screen from saved preferences and writes the user's choices back when the
 * screen pauses. onCreate reads the unlock flags, the saved skin and language IDs and both volumes
 * from the "MyPref" preferences. It then fills two spinners and two seek bars and preselects the
 * saved values. The spinner listeners keep the current Skin and Language in fields, and onPause
 * commits these and the seek bar positions under the same keys onCreate read. The language
 * listener also shows an informational dialog whenever the chosen language differs from the one
 * loaded at start.
 */
package com.galriria.getfourteen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class GameSettingsActivity extends AppCompatActivity {

    private Spinner mSpinnerSkin;
    private Spinner mSpinnerLanguage;

    /**
     * Only skins the user has unlocked go in here, so a spinner position is not the same as a skin
     * ID.
     */
    ArrayList<Skin> mSkinlist = new ArrayList<Skin>();
    ArrayList<Language> mLanglist = new ArrayList<Language>();
    /**
     * Set by the spinner listeners and read in onPause; they hold the choice on screen, not the
     * saved one.
     */
    private Skin mSelectedSkin;
    private Language mSelectedLanguage;

    private boolean mPhoneSkinUnlocked = false;
    private boolean mDogeSkinUnlocked = false;
    /**
     * Loaded values, default ID 1; mSelectedLanguageID is never changed after loading, so it stays
     * the ID that was in force when the screen opened.
     */
    private int mSelectedSkinID = 1;
    private int mSelectedLanguageID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title and action bar and go fullscreen before setContentView inflates the
        // layout, since the window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_settings);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        mPhoneSkinUnlocked = prefs.getBoolean("phoneSkinUnlocked", false);
        mDogeSkinUnlocked = prefs.getBoolean("dogeSkinUnlocked", false);
        mSelectedSkinID = prefs.getInt("selectedSkin", 1);
        mSelectedLanguageID = prefs.getInt("selectedLanguage", 1);

        Log.i("Get14 Settings", "------------------------------ Selected skin: " + mSelectedSkinID);
        Log.i("Get14 Settings", "------------------------------ Selected language: " + mSelectedLanguageID);

        // Default (ID 1) is always first, so position 0 is a valid fallback when the saved skin is
        // not in the list.
        mSkinlist.add(new Skin("Default", 1));

        if (mPhoneSkinUnlocked) {
            mSkinlist.add(new Skin("Phone", 2));
        }

        if (mDogeSkinUnlocked) {
            mSkinlist.add(new Skin("Doge", 3));
        }

        mSpinnerSkin = findViewById(R.id.settingsSpinnerSkin);
        ArrayAdapter<Skin> skinDataAdapter = new ArrayAdapter<Skin>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, mSkinlist);
        skinDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSkin.setAdapter(skinDataAdapter);

        mSpinnerSkin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedSkin = (Skin) mSpinnerSkin.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The saved ID is looked up in the list, which skips the skins that are still locked.
        for (int i = 0; i < mSkinlist.size(); i++) {
            // With no match the spinner keeps position 0, the Default skin; e.g. saved ID 3 with
            // Doge still locked shows Default.
            if (mSkinlist.get(i).getID() == mSelectedSkinID) mSpinnerSkin.setSelection(i);
        }

        // IDs run 1 to 4 in list order; the default entry has an empty code and a localized label.
        Language langDefault = new Language(getString(R.string.settingsLanguageDefault), "", 1);
        Language langEnglish = new Language("English", "en", 2);
        Language langHungarian = new Language("Magyar", "hu", 3);
        Language langPolish = new Language("Polski", "pl", 4);

        mLanglist.add(langDefault);
        mLanglist.add(langEnglish);
        mLanglist.add(langHungarian);
        mLanglist.add(langPolish);

        mSpinnerLanguage = findViewById(R.id.settingsSpinnerLanguage);
        ArrayAdapter<Language> languageDataAdapter = new ArrayAdapter<Language>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, mLanglist);
        languageDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerLanguage.setAdapter(languageDataAdapter);

        mSpinnerLanguage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedLanguage = (Language) mSpinnerLanguage.getSelectedItem();
                // Compares against the language loaded at start, not the previous spinner choice:
                // picking the saved language again shows no dialog, and any other language shows
                // it each time it is picked.
                if (mSelectedLanguageID != mSelectedLanguage.getID()) {
                    // Inform the user about the language change

                    SimpleDialog infoMessage = new SimpleDialog(GameSettingsActivity.this,
                            GameSettingsActivity.this.getString(R.string.settingsLanguageTitle),
                            GameSettingsActivity.this.getString(R.string.settingsLanguageMessage),
                            false,
                            true,
                            GameSettingsActivity.this.getString(R.string.ok));
                    infoMessage.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Works only because language IDs equal list position plus one, e.g. saved ID 3 selects
        // position 2, Magyar; selecting the saved entry means the first callback matches
        // mSelectedLanguageID and shows no dialog.
        mSpinnerLanguage.setSelection(mSelectedLanguageID - 1);

        SeekBar musicSeekBar = findViewById(R.id.settingsSeekBarMusic);
        // Stored volumes are fractions; times 100 gives the seek bar position, e.g. the default
        // 0.7 becomes 70.
        int musicPosition = (int) (prefs.getFloat("musicVolume", 0.7f) * 100);
        musicSeekBar.setProgress(musicPosition);

        SeekBar soundSeekBar = findViewById(R.id.settingsSeekBarSound);
        int soundPosition = (int) (prefs.getFloat("soundVolume", 0.4f) * 100);
        soundSeekBar.setProgress(soundPosition);
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        SeekBar musicSeekBar = findViewById(R.id.settingsSeekBarMusic);
        // Reverse of onCreate: position divided by 100, e.g. 40 is stored as 0.4, under the same
        // keys.
        float musicValue = (float)musicSeekBar.getProgress()/100;
        Log.i("Get14 Settings", "****************************Music: " + musicValue);
        editor.putFloat("musicVolume", musicValue);

        SeekBar soundSeekBar = findViewById(R.id.settingsSeekBarSound);
        float soundValue = (float)soundSeekBar.getProgress()/100;
        Log.i("Get14 Settings", "****************************Sound: " + soundValue);
        editor.putFloat("soundVolume", soundValue);

        // Relies on both spinner listeners having fired at least once, so that these fields are
        // set.
        int skinID = mSelectedSkin.getID();
        Log.i("Get14 Settings", "****************************Skin: " + skinID);
        editor.putInt("selectedSkin", skinID);

        int languageID = mSelectedLanguage.getID();
        Log.i("Get14 Settings", "****************************Language: " + languageID);
        editor.putInt("selectedLanguage", languageID);

        // commit writes synchronously, so the values are stored before super.onPause runs.
        editor.commit();

        super.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler; finish leads to onPause, which saves the
     * settings.
     */
    public void close(View view) {
        finish();
    }
}
