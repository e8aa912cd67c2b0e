/*
 * Robolectric tests drive the main menu, MainActivity. They seed "MyPref", build the activity, and
 * either click its buttons or call its click handlers directly with a null view. They answer
 * confirm dialogs found by fragment tag and check coin and energy text, visibility and stored
 * values. Energy is shown by a refresher posted on mEnergyHandler, so tests advance the main
 * looper a second before reading it and check that the refresher is removed on stop. A name put in
 * the getfourteen.player property is the player the sign-in path reports. Started screens are read
 * from the shadow application's queue of started intents, one per call.
 */
package com.galriria.getfourteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file in which the activity keeps coins, energy, gift times and the player.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPref", 0);

    // The signed-in account is process-wide: every test starts and ends signed out.
    @Before
    @After
    public void signedOut() {
        // A test that sets a player name would otherwise leave it for the next test.
        System.clearProperty("getfourteen.player");
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup alone does not fill the energy text; a second of looper time runs the first
        // refresh and shows any welcome dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return c;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(Activity a, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE for the view.
        return a.findViewById(id).getVisibility();
    }

    // Clicks Yes or No in the confirm dialog shown under the tag.
    private void answer(MainActivity a, String tag, int button) {
        // The dialog fragment's transaction commits only when the looper runs, so the tag lookup
        // waits for this idle; the later idle runs what the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        f.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogTitle() {
        // Reads the title of the dialog shown last, whichever code opened it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    @Test
    public void startShowsCoinsAndEnergy() {
        prefs.edit().putInt("coinCount", 12).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Coins show as soon as setup ends, but energy only after the refresher has run.
        assertEquals("x 12", text(a, R.id.txtmainCoins));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Energy 25/25", text(a, R.id.txtEnergy));
        // With no stored energy, the menu shows the full 25 and stores it.
        assertEquals(25, prefs.getInt("energy", 0));
        // A value changed from outside is picked up by the next refresh, within a second.
        prefs.edit().putInt("energy", 7).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(7, ((ProgressBar) a.findViewById(R.id.progressBarEnergy)).getProgress());
        assertEquals("Energy 7/25", text(a, R.id.txtEnergy));
        c.pause().stop();
        // Stopping removes the refresher, so nothing stays queued while the screen is hidden.
        assertFalse(a.mEnergyHandler.hasCallbacks(a.mEnergyRefresher));
        prefs.edit().putInt("energy", 9).commit();
        // Coming back starts the refresher again, so the new value 9 shows a second later.
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Energy 9/25", text(a, R.id.txtEnergy));
    }

    @Test
    public void loginGiftAddsCoinsOnceADay() {
        prefs.edit().putInt("coinCount", 3).commit();
        MainActivity a = start().get();
        long before = System.currentTimeMillis();
        // The gift adds five coins, taking 3 to 8, and stamps loginGiftReceived with the current
        // time.
        a.findViewById(R.id.btMainLoginGift).performClick();
        assertEquals("x 8", text(a, R.id.txtmainCoins));
        assertEquals(8, prefs.getInt("coinCount", 0));
        assertTrue(prefs.getLong("loginGiftReceived", 0) >= before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Daily gift", dialogTitle());
        // Once the gift is taken, the login gift button gives way to the daily reward button in
        // the same gifts row.
        assertEquals(View.GONE, shown(a, R.id.btMainLoginGift));
        assertEquals(View.VISIBLE, shown(a, R.id.btMainDailyReward));
        assertEquals(View.VISIBLE, shown(a, R.id.llMainGifts));
    }

    @Test
    public void coinAdGivesFiveCoinsOnlyOnYes() {
        prefs.edit().putInt("coinCount", 4).commit();
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        a.showCoinAd(null);
        // No leaves the coins at 4; only Yes adds five, making 9.
        answer(a, "get_coins", R.id.btnNo);
        assertEquals(4, prefs.getInt("coinCount", 0));
        a.showCoinAd(null);
        answer(a, "get_coins", R.id.btnYes);
        assertEquals(9, prefs.getInt("coinCount", 0));
        assertEquals("x 9", text(a, R.id.txtmainCoins));
        a.showCoinAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is restored with the recreated activity, so the tag still finds it
        // with its title.
        a = c.recreate().get(); // the screen turns while the dialog shows
        assertEquals(a.getString(R.string.mainGet5CoinsTitle), ((TextView) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("get_coins")).getDialog().findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void energyAdAddsTenUpTo25() {
        // 20 plus 10 would be 30, so the stored energy stops at the 25 maximum.
        prefs.edit().putInt("energy", 20).commit();
        MainActivity a = start().get();
        a.showEnergyAd(null);
        answer(a, "get_energy", R.id.btnYes);
        assertEquals(25, prefs.getInt("energy", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Energy 25/25", text(a, R.id.txtEnergy));
    }

    @Test
    public void dailyRewardHidesButtonAndGiftsRow() {
        // A gift time of now means today's login gift is already taken, so the start shows the
        // daily reward instead.
        prefs.edit().putInt("coinCount", 1).putInt("energy", 3)
                .putLong("loginGiftReceived", System.currentTimeMillis()).commit();
        MainActivity a = start().get();
        assertEquals(View.GONE, shown(a, R.id.btMainLoginGift));
        assertEquals(View.VISIBLE, shown(a, R.id.llMainGifts));
        a.findViewById(R.id.btMainDailyReward).performClick();
        answer(a, "get_energy", R.id.btnYes);
        // The daily reward adds 10 coins and 10 energy: 1 to 11 and 3 to 13.
        assertEquals(11, prefs.getInt("coinCount", 0));
        assertEquals(13, prefs.getInt("energy", 0));
        assertEquals("x 11", text(a, R.id.txtmainCoins));
        assertEquals(View.GONE, shown(a, R.id.btMainDailyReward));
        assertEquals(View.GONE, shown(a, R.id.llMainGifts));
        // The next start on the same day keeps the row hidden.
        MainActivity b = start().get();
        assertEquals(View.GONE, shown(b, R.id.llMainGifts));
    }

    @Test
    public void modeToggleAndStartGame() {
        MainActivity a = start().get();
        // The visible button names the mode a game starts in: after this click btnEasyMode shows
        // and the LEVEL extra is 0, and after the next click it is 1.
        a.findViewById(R.id.btnNormalMode).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.btnEasyMode));
        assertEquals(View.GONE, shown(a, R.id.btnNormalMode));
        a.startGame(null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra(MainActivity.LEVEL, -1));
        a.findViewById(R.id.btnEasyMode).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.btnNormalMode));
        a.startGame(null);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra(MainActivity.LEVEL, -1));
    }

    @Test
    public void startGameWithoutEnergyOffersAnAd() {
        // Four energy is too little to start a game, so no screen opens and the
        // "fragment_edit_name" ad offer shows; Yes adds 10, making 14.
        prefs.edit().putInt("energy", 4).commit();
        MainActivity a = start().get();
        a.startGame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(f.getDialog().isShowing());
        answer(a, "fragment_edit_name", R.id.btnYes);
        assertEquals(14, prefs.getInt("energy", 0));
    }

    @Test
    public void signedInPlayerIsGreetedAndStored() {
        // With this name set, the start signs in as Ann, stores her name and a non-empty id, and
        // greets her.
        System.setProperty("getfourteen.player", "Ann");
        MainActivity a = start().get();
        assertEquals("Ann", prefs.getString("playerName", null));
        assertTrue(prefs.getString("playerId", "").length() > 0);
        assertEquals("Welcome, Ann", text(a, R.id.txtMainLoggedIn));
        assertEquals(View.VISIBLE, shown(a, R.id.llMainLogin));
        assertEquals(View.VISIBLE, shown(a, R.id.txtMainLoggedIn));
        assertEquals(View.GONE, shown(a, R.id.mainSignInButton));
    }

    @Test
    public void notSignedInWelcomesOnceThenWelcomesBackOnceThenSignsIn() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // Without a player, the first start shows the welcome dialog and the sign-in button.
        assertEquals("Welcome!", dialogTitle());
        assertEquals(View.VISIBLE, shown(a, R.id.llMainLogin));
        assertEquals(View.VISIBLE, shown(a, R.id.mainSignInButton));
        assertEquals(View.GONE, shown(a, R.id.txtMainLoggedIn));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The next resume after that welcome shows "Welcome back!" once; after it is answered, a
        // further resume shows no new dialog, so the latest stays the same object.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog back = ShadowDialog.getLatestDialog();
        assertEquals("Welcome back!", dialogTitle());
        back.findViewById(R.id.btnYes).performClick();
        assertFalse(back.isShowing());
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(back, ShadowDialog.getLatestDialog());
        // Answering the welcome dialogs stores no player name.
        assertNull(prefs.getString("playerName", null));
        // The sign-in button, answered by the stand-in with a player now.
        System.setProperty("getfourteen.player", "Bob");
        a.findViewById(R.id.mainSignInButton).performClick();
        // The button starts the sign-in screen for a result; delivering RESULT_OK for that intent
        // runs the activity's result handling, which then finds Bob.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", prefs.getString("playerName", null));
        assertEquals("Welcome, Bob", text(a, R.id.txtMainLoggedIn));
        assertEquals(View.GONE, shown(a, R.id.mainSignInButton));
    }

    private void opened(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the screen
        // opened by the handler just before it.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensScreensAndHowTo() {
        MainActivity a = start().get();
        a.showAchievements(null);
        opened(AchievementsActivity.class);
        a.showStore(null);
        opened(StoreActivity.class);
        a.showSettings(null);
        opened(GameSettingsActivity.class);
        a.showLeaderBoards(null);
        opened(HighScoresActivity.class);
        a.startCampaign(null);
        opened(CampaignActivity.class);
        // Set to true so the test can see showHowTo store it back as false.
        prefs.edit().putBoolean("firstGame", true).commit();
        a.showHowTo(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HowToDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.getBoolean("firstGame", true));
    }
}
