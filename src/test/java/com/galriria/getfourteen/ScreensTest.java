/*
 * Robolectric tests cover the other screens: the campaign stage list and stage dialog, achievement
 * stars, and store purchases and ad rewards. They also cover settings saved on pause and used by
 * the game, a chosen language restarting the menu, and the high-score row. Each test seeds
 * "MyPref", builds a screen with Robolectric and checks views, started intents, toasts, dialogs
 * and stored values. Images are checked by the drawable resource each ImageView was created from.
 * Confirm dialogs are answered through yes, which finds a DialogFragment by tag and clicks its
 * btnYes between two looper idles.
 */
package com.galriria.getfourteen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class ScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every media data source reports a 60000 ms length with no preparation delay, so screens
        // that play music can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPref", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes(AppCompatActivity a, String tag) {
        // The fragment transaction that shows the dialog commits on the looper, so the tag lookup
        // needs this idle; the next idle runs what the click posts.
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.btnYes).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int res(View image) {
        // The shadow drawable records the resource id it was loaded from, which the tests compare
        // with R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void campaignPlaysUnlockedStagesAndShowsLastMessageOnce() {
        // With unlockedLevel 2, stages 0 to 2 are playable and stage 3 is not; the last-level flag
        // makes the start show its message.
        prefs.edit().putInt("unlockedLevel", 2).putBoolean("showLastLevelMessage", true).commit();
        ActivityController<CampaignActivity> c = Robolectric.buildActivity(CampaignActivity.class).setup();
        CampaignActivity a = c.get();
        assertEquals(app.getString(R.string.campaignLastLevelTitle),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
        // Showing the message clears the flag, so the resume below adds no second dialog.
        assertFalse(prefs.getBoolean("showLastLevelMessage", true));
        c.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ListView list = a.findViewById(R.id.campaignList);
        Adapter adapter = list.getAdapter();
        List<Stage> stages = Stages.getStages(a);
        // The list holds 30 stages, and each item's text is the stage name from Stages.getStages.
        assertEquals(30, adapter.getCount());
        assertEquals(stages.get(2).getStageName(), adapter.getItem(2).toString());
        assertTrue(list.getAdapter().isEnabled(2));
        assertFalse(list.getAdapter().isEnabled(3));

        // Clicking an enabled stage opens a StageDialog for that stage.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        StageDialog d = (StageDialog) ShadowDialog.getLatestDialog();
        assertEquals(stages.get(2).getStageName(), ((TextView) d.findViewById(R.id.dialogStageTitle)).getText());
        // Play starts the game with the Stage passed as a serializable extra under
        // StageDialog.STAGE, and closes the dialog.
        d.findViewById(R.id.dialogStageBtnPlay).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(stages.get(2).getStageName(), ((Stage) i.getSerializableExtra(StageDialog.STAGE)).getStageName());
        assertFalse(d.isShowing());
    }

    @Test
    public void achievementsShowStarsAndCountsFromPrefs() {
        // A score of 1500 fills the Beginner and Advanced stars but not Master; made14 and 500
        // hammer uses fill theirs, while 999 coins leaves Finders Keepers empty and the unset
        // bottomLine leaves The Base empty.
        prefs.edit().putInt("highScore", 1500).putBoolean("made14", true)
                .putInt("hammerUsed", 500).putInt("coinCount", 999).commit();
        AchievementsActivity a = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        int full = R.drawable.starfull, empty = R.drawable.starempty;
        assertEquals(full, res(a.findViewById(R.id.imageBeginner)));
        assertEquals(full, res(a.findViewById(R.id.imageAdvanced)));
        assertEquals(empty, res(a.findViewById(R.id.imageMaster)));
        assertEquals(full, res(a.findViewById(R.id.imageGetFourteen)));
        assertEquals(empty, res(a.findViewById(R.id.imageTheBase)));
        assertEquals(full, res(a.findViewById(R.id.imageHammerTime)));
        assertEquals(empty, res(a.findViewById(R.id.imageFindersKeepers)));
        assertEquals("High score: 1500", text(a, R.id.playTxtHighScore));
        // The hammer and coin lines end with the stored counts.
        assertTrue(text(a, R.id.txtAchievementHammer).endsWith(" (500 so far)"));
        assertTrue(text(a, R.id.txtAchievementCoins).endsWith(" (999 so far)"));
    }

    @Test
    public void storeBuysAfterConfirmUntilCoinsRunOut() {
        // 300 coins pay for all three buys below, 25 for hammers, 100 for a day of energy and 150
        // for the skin, leaving 25.
        prefs.edit().putInt("coinCount", 300).putInt("energy", 3).commit();
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals(app.getString(R.string.shopBoosterNone), text(a, R.id.txtStoreBoosters));
        a.findViewById(R.id.btnStoreBuy5Hammers).performClick();
        yes(a, "get_hammers");
        // Nothing is bought until Yes; then five hammers are stored and 300 - 25 = 275 coins
        // remain.
        assertEquals(5, prefs.getInt("5hammers", 0));
        assertEquals(275, prefs.getInt("coinCount", 0));
        assertEquals("x 275", text(a, R.id.txtStoreCoins));

        a.findViewById(R.id.btnStoreBuy1dayEnergy).performClick();
        yes(a, "get_energyday");
        assertEquals(175, prefs.getInt("coinCount", 0));
        // A day of endless energy also fills energy to 25 and sets its end at least 86,000,000 ms
        // ahead, just under the 86,400,000 in a day.
        assertEquals(25, prefs.getInt("energy", 0));
        assertTrue(prefs.getLong("endlessEnergy", 0) > System.currentTimeMillis() + 86000000);
        assertTrue(text(a, R.id.txtStoreBoosters).startsWith("Hammers: 5 left\n\nEndless energy, time left: 2"));

        a.findViewById(R.id.btnStoreBuyPhoneSkin).performClick();
        yes(a, "get_phone");
        assertEquals(25, prefs.getInt("coinCount", 0));
        assertTrue(prefs.getBoolean("phoneSkinUnlocked", false));
        // Buying the skin also selects it, stored as 2.
        assertEquals(2, prefs.getInt("selectedSkin", 1));
        assertEquals("Unlocked", text(a, R.id.btnStoreBuyPhoneSkin));

        // 25 coins fall short of the 100 needed, so no confirm dialog is added, only a toast, and
        // the coins stay.
        a.findViewById(R.id.btnStoreBuy1dayEnergy).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("get_energyday"));
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals(25, prefs.getInt("coinCount", 0));
    }

    @Test
    public void storeAdsGiveCoinsEnergyAndTheDailyBonusOnceADay() throws Exception {
        // Energy starts at 10 so the energy rewards below stay visible under the 25 cap.
        prefs.edit().putInt("energy", 10).commit();
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
        a.storeButton5CoinsAd(null);
        yes(a, "get_coins");
        assertEquals(5, prefs.getInt("coinCount", 0));
        a.storeButton5EnergyAd(null);
        // The energy ad raises energy from 10 to 20 and leaves the coins at 5.
        yes(a, "get_5energy");
        assertEquals(20, prefs.getInt("energy", 0));
        assertEquals(5, prefs.getInt("coinCount", 0));

        assertEquals(View.VISIBLE, a.findViewById(R.id.storeDaily).getVisibility());
        Field f = StoreActivity.class.getDeclaredField("mRewardedVideoAd");
        f.setAccessible(true);
        RewardedVideoAd ad = (RewardedVideoAd) f.get(a);
        ad.loadAd("", null); // no ad is ready yet: the daily offer stays
        // With no ad loaded, the Yes answer stores no dailyAdWatched time.
        a.storeWatchDailyAd(null);
        yes(a, "get_energy");
        assertEquals(0, prefs.getLong("dailyAdWatched", 0));
        // Loading with the ad unit id makes an ad ready, so this Yes grants the bonus: coins go
        // from 5 to 15 and energy is capped at 25 rather than 30.
        ad.loadAd(app.getString(R.string.ad_unit_id), null);
        a.storeWatchDailyAd(null);
        yes(a, "get_energy");
        assertEquals(15, prefs.getInt("coinCount", 0));
        assertEquals(25, prefs.getInt("energy", 0));
        assertEquals("Daily bonus collected!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.storeDaily).getVisibility());
        // The stored watch time hides the daily offer on a new store screen the same day.
        StoreActivity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.storeDaily).getVisibility());
    }

    @Test
    public void settingsAreSavedOnLeavingAndTheSkinShowsInTheGame() {
        prefs.edit().putBoolean("phoneSkinUnlocked", true).commit();
        ActivityController<GameSettingsActivity> c = Robolectric.buildActivity(GameSettingsActivity.class).setup();
        GameSettingsActivity a = c.get();
        idle();
        Spinner skin = a.findViewById(R.id.settingsSpinnerSkin);
        Spinner lang = a.findViewById(R.id.settingsSpinnerLanguage);
        // The phone skin is unlocked, so the spinner lists two skins.
        assertEquals(2, skin.getCount());
        assertEquals("Phone", skin.getItemAtPosition(1).toString());
        assertEquals("Phone default English Magyar Polski", lang.getItemAtPosition(0) + " "
                + lang.getItemAtPosition(1) + " " + lang.getItemAtPosition(2) + " " + lang.getItemAtPosition(3));
        // Nothing shows at start; the language change below opens the Language dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        skin.setSelection(1);
        lang.setSelection(2);
        ((SeekBar) a.findViewById(R.id.settingsSeekBarMusic)).setProgress(50);
        ((SeekBar) a.findViewById(R.id.settingsSeekBarSound)).setProgress(20);
        idle();
        assertEquals("Language",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
        // Settings are saved on pause: spinner positions are stored plus one (skin 1 as 2,
        // language 2 as 3) and volumes as progress over 100 (50 as 0.5, 20 as 0.2).
        c.pause();
        assertEquals(2, prefs.getInt("selectedSkin", 0));
        assertEquals(3, prefs.getInt("selectedLanguage", 0));
        assertEquals(0.5f, prefs.getFloat("musicVolume", 0), 0.001);
        assertEquals(0.2f, prefs.getFloat("soundVolume", 0), 0.001);

        GamePlayActivity g = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
        idle();
        TextView tile = ((GridView) g.findViewById(R.id.playMainGrid)).getChildAt(0).findViewById(R.id.number);
        // With skin 2 saved, a new game draws each tile with the background
        // NumberAdapter.getResIDforNumber gives for its number.
        assertEquals(NumberAdapter.getResIDforNumber(Integer.parseInt(tile.getText().toString())),
                shadowOf(tile.getBackground()).getCreatedFromResId());

        // Doge is unlocked but the phone skin is not, so stored skin 3 must still show as Doge in
        // a list without Phone and be saved back as 3.
        prefs.edit().putBoolean("phoneSkinUnlocked", false).putBoolean("dogeSkinUnlocked", true).putInt("selectedSkin", 3).commit();
        c = Robolectric.buildActivity(GameSettingsActivity.class).setup();
        idle();
        assertEquals("Doge", ((Spinner) c.get().findViewById(R.id.settingsSpinnerSkin)).getSelectedItem().toString());
        c.pause();
        assertEquals(3, prefs.getInt("selectedSkin", 0));
    }

    @Test
    public void chosenLanguageRestartsTheMenuInIt() {
        prefs.edit().putInt("selectedLanguage", 3).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With language 3 (Magyar) stored, the first menu finishes and starts a new MainActivity.
        assertTrue(m.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        MainActivity hu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second menu stays open and shows Magyar text once the energy refresh has run a
        // second in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(hu.isFinishing());
        assertEquals("Energia 25/25", text(hu, R.id.txtEnergy));
        StoreActivity s = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // With no coins stored, the store's hammer button shows its not-enough-coins text in
        // Magyar.
        assertEquals("Nincs elég érméd", text(s, R.id.btnStoreBuy5Hammers));
    }

    @Test
    public void highScoreRowShowsCrownsForTheFirstThree() {
        int[] icons = {R.drawable.crowngold256, R.drawable.crownsilver256, R.drawable.crownbronze256, R.drawable.user256};
        // Positions 1 to 3 expect the gold, silver and bronze crowns, and position 4 expects the
        // plain user icon, matching the order of icons.
        for (int p = 1; p <= 4; p++) {
            HighScoreControl row = new HighScoreControl(app, null, p, "Ann", 120 * p);
            // setData is passed the row itself and fills position, name and points from the
            // constructor's values.
            row.setData(row);
            assertEquals(String.valueOf(p), ((TextView) row.findViewById(R.id.hsTxtPosition)).getText().toString());
            assertEquals("Ann", ((TextView) row.findViewById(R.id.hsTxtName)).getText().toString());
            assertEquals(String.valueOf(120 * p), ((TextView) row.findViewById(R.id.hsTxtPoints)).getText().toString());
            assertEquals(icons[p - 1], res(row.findViewById(R.id.hsImg)));
        }
    }
}
