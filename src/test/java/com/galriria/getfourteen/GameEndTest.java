/*
 * Robolectric tests for how games and stages end, and for the screens that show their results.
 * play starts GamePlayActivity with or without stage extras. board writes the activity's private
 * mNumbers array by reflection and optionally taps a tile, so a merge happens at a known place.
 * Outcomes are checked through the shared "MyPref" preferences, the Firebase highScores reference,
 * toasts and shown dialogs. Dialog fragments are reached by their tags. Timed behaviour is driven
 * by idling the main looper for a set number of milliseconds.
 */
package com.galriria.getfourteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class GameEndTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app reads and writes; Robolectric resets it between tests.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPref", 0);

    @Before
    public void setUp() {
        // Every data source gets a 60000 ms length, so the app's songs and sounds can be prepared
        // under the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every test starts with the first game already marked as played.
        prefs.edit().putBoolean("firstGame", false).commit();
    }

    /**
     * Runs due main-looper tasks while moving the clock forward by ms; 0 runs only what is due
     * now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Window w, int id) {
        return text(w.getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looks inside the dialog of the fragment with that tag, such as "wheel" or "get_extrahammer";
     * a missing tag ends in a NullPointerException.
     */
    private static View button(GamePlayActivity a, String tag, int id) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /**
     * Counts the dialogs of that type that Robolectric recorded as shown during this test,
     * including dialogs shown earlier in the test.
     */
    private static long shown(Class<?> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /**
     * Kept so that tests can recreate, pause or destroy the activity through its controller.
     */
    private ActivityController<GamePlayActivity> game;

    private GamePlayActivity play(int stage) {
        Intent i = new Intent(app, GamePlayActivity.class);
        if (stage >= 0) {
            // Level 1 and the stage object travel as extras; a negative stage sends neither.
            i.putExtra("com.galriria.getfourteen.LEVEL", 1).putExtra(StageDialog.STAGE, Stages.getStages(app).get(stage));
        }
        // setup takes the activity through create, start, resume and visible; idle(0) then runs
        // what those steps posted.
        game = Robolectric.buildActivity(GamePlayActivity.class, i).setup();
        idle(0);
        return game.get();
    }

    // No equal neighbours but the pair at 0-1; tapping 1 makes pair+1 there, and "below" keeps the refilled 0 apart.
    private static int[] pairBoard(int pair, int below) {
        // The rows of five read p p 3 2 3 / b 2 1 3 2 / 1 3 2 1 3 / 2 1 3 2 1 / 3 2 1 3 2; checked
        // row by row and column by column, the only equal neighbours are the two p's, and b is
        // tile 5, under tile 0.
        return new int[] {pair, pair, 3, 2, 3, below, 2, 1, 3, 2, 1, 3, 2, 1, 3, 2, 1, 3, 2, 1, 3, 2, 1, 3, 2};
    }

    private static GridView board(GamePlayActivity a, int[] n, int tap) throws Exception {
        // Copies into the existing array instead of replacing the field, so any code that holds
        // that array sees the new numbers.
        Field f = GamePlayActivity.class.getDeclaredField("mNumbers");
        f.setAccessible(true);
        System.arraycopy(n, 0, (int[]) f.get(a), 0, 25);
        GridView g = a.findViewById(R.id.playMainGrid);
        ((BaseAdapter) g.getAdapter()).notifyDataSetChanged();
        // Lets the grid lay out again, so getChildAt returns the tiles for the new numbers.
        idle(20);
        if (tap >= 0) {
            // A negative tap only sets the board; otherwise that tile is clicked and 300 ms pass
            // for the work the click posts.
            g.performItemClick(g.getChildAt(tap), tap, tap);
            idle(300);
        }
        return g;
    }

    @Test
    public void noMovesToastThenHammerOfferThenGameOver() throws Exception {
        prefs.edit().putString("playerName", "Gustaw").putString("playerId", "g1").commit();
        GamePlayActivity a = play(-1);
        // After this forced merge, the toast shown must be the break-tile text.
        board(a, pairBoard(8, 10), 1);
        assertEquals(a.getString(R.string.playBreakTile), ShadowToast.getTextOfLatestToast());

        int[] ones = new int[25];
        Arrays.fill(ones, 1);
        // Laid without a tap, so the three hammer drops below act on a board of 25 ones.
        GridView g = board(a, ones, -1);
        View tile = g.getChildAt(12);
        // The three hammers dropped on tile 12, delivered as the system does: drag started, then drop.
        for (int i = 0; i < 3; i++) {
            // A drag start followed by a drop at tile 12's centre, sent three times to use all
            // three hammers; no local state is set.
            g.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
            g.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                    .setX(tile.getLeft() + tile.getWidth() / 2f).setY(tile.getTop() + tile.getHeight() / 2f).build());
        }
        idle(400);
        // The same board again, this time with the hammers used up, brings the extra-hammer offer,
        // which is declined.
        board(a, pairBoard(8, 10), 1);
        button(a, "get_extrahammer", R.id.btnNo).performClick();
        idle(0);

        String score = text(a.getWindow(), R.id.txtScore);
        // The shown score must equal the stored highScore, so this game's score became the best.
        assertEquals(Integer.parseInt(score), prefs.getInt("highScore", 0));
        HighScore[] sent = new HighScore[1];
        // The assert right after this call expects the listener to have filled sent[0] already.
        FirebaseDatabase.getInstance().getReference().child("highScores").child("Gustaw")
                .addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { sent[0] = s.getValue(HighScore.class); }
                    public void onCancelled(DatabaseError e) { }
                });
        assertEquals(Integer.parseInt(score), sent[0].getPoints());

        // Declining the wheel leads to exactly one SimpleDialog, whose message ends with the
        // score.
        button(a, "wheel", R.id.btnNo).performClick();
        idle(0);
        assertEquals(1, shown(SimpleDialog.class));
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.playGameOverMessage) + score, text(over.getWindow(), R.id.dialogMessage));
        over.findViewById(R.id.btnYes).performClick();
        // Yes on the game-over dialog finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wheelPlaysAdThenSpinAddsPrize() throws Exception {
        GamePlayActivity a = play(0);
        board(a, pairBoard(6, 5), 1);
        idle(1500);
        // After recreate, the test works with the new activity instance and finds the wheel again
        // by its tag.
        a = game.recreate().get(); // the screen turns while the wheel shows
        assertEquals(0, shown(StageDialog.class));
        idle(0);
        assertEquals(a.getString(R.string.wheelTitle), ((TextView) button(a, "wheel", R.id.dialogTitle)).getText().toString());
        TextView yes = (TextView) button(a, "wheel", R.id.btnYes);
        // The first Yes changes the button text to the spin label; the second click spins.
        yes.performClick();
        assertEquals(a.getString(R.string.wheelButtonSpin), yes.getText().toString());
        int coins = prefs.getInt("coinCount", 0), energy = prefs.getInt("energy", 25);
        yes.performClick();
        // The prize is paid out at the click, before the animation ends; won adds the coin gain
        // and the energy gain, so 0 coins and energy going from 25 to 30 gives won 5.
        int gotCoins = prefs.getInt("coinCount", 0) - coins, won = gotCoins + prefs.getInt("energy", 25) - energy;
        TextView prize = (TextView) button(a, "wheel", R.id.dialogPrizeWon);
        assertEquals(View.GONE, prize.getVisibility());
        // The prize text is hidden until 13000 ms have passed.
        idle(13000);
        assertEquals(View.VISIBLE, prize.getVisibility());
        assertTrue(won > 0);
        // The expected text is the won label, then the amount, then the coins label if any coins
        // came, otherwise the energy label.
        assertEquals(a.getString(R.string.wheelWon) + won + a.getString(gotCoins > 0 ? R.string.wheelCoins : R.string.wheelEnergy),
                prize.getText().toString());
    }

    @Test
    public void stageGoalUnlocksNextPaysAndCloses() throws Exception {
        GamePlayActivity a = play(0);
        board(a, pairBoard(6, 5), 1);
        // The lucky coin shows only sometimes, so the expected count is 1 for the stage plus 1
        // only when the coin is visible.
        int luckyCoin = a.findViewById(R.id.playCoin).getVisibility() == View.VISIBLE ? 1 : 0;
        assertEquals(1, prefs.getInt("unlockedLevel", 0));
        assertEquals(1 + luckyCoin, prefs.getInt("coinCount", 0));
        // 1500 ms let the wheel appear before it is declined.
        idle(1500);
        button(a, "wheel", R.id.btnNo).performClick();
        idle(0);
        // After the wheel, the stage dialog titled with the stage name and the completed text
        // appears.
        assertEquals(1, shown(StageDialog.class));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(Stages.getStages(app).get(0).getStageName() + a.getString(R.string.stageCompleted),
                text(done.getWindow(), R.id.dialogStageTitle));
        done.findViewById(R.id.dialogStageBtnPlay).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lastStageLeavesCampaignMessageOnce() throws Exception {
        prefs.edit().putInt("unlockedLevel", 29).commit();
        // Winning stage 29 leaves unlockedLevel at 29 and sets the last-level flag.
        board(play(29), pairBoard(12, 11), 1);
        assertEquals(29, prefs.getInt("unlockedLevel", 0));
        assertTrue(prefs.getBoolean("showLastLevelMessage", false));
        // The campaign's onResume shows the message and clears the flag.
        Robolectric.buildActivity(CampaignActivity.class).setup();
        assertEquals(app.getString(R.string.campaignLastLevelTitle), text(ShadowDialog.getLatestDialog().getWindow(), R.id.dialogTitle));
        // The default of true makes the assert prove the key is stored as false, not merely
        // absent.
        assertFalse(prefs.getBoolean("showLastLevelMessage", true));
    }

    @Test
    public void timedStageRunningOutFails() {
        // The game is quit and destroyed first; 121000 ms later no StageDialog must have appeared
        // from it.
        play(3).onBackPressed(); // quit before the time is up
        game.pause().stop().destroy();
        idle(121000);
        assertEquals(0, shown(StageDialog.class));
        GamePlayActivity a = play(3);
        // The same wait on a game left running does bring the failed-stage dialog.
        idle(121000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(Stages.getStages(app).get(3).getStageName() + a.getString(R.string.stageFailed),
                text(failed.getWindow(), R.id.dialogStageTitle));
        failed.findViewById(R.id.dialogStageBtnPlay).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stageTextsStateTheTimeLimitAndTheReward() {
        for (Stage s : Stages.getStages(app)) {
            // The first m:ss in the task text must equal getTaskTime in seconds, so "2:00" gives
            // 2*60+0 = 120; a text without a time must give 0.
            Matcher time = Pattern.compile("(\\d+):(\\d\\d)").matcher(s.getTaskText());
            assertEquals(s.getStageName(), time.find() ? Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2)) : 0, s.getTaskTime());
            // The stage name is the assert message, so a failure names the stage; the reward text
            // must be the reward amount written as a decimal.
            assertEquals(s.getStageName(), s.getRewardText(), String.valueOf(s.getRewardAmount()));
        }
    }

    // Position, name, points and crown (Gold, Silver, Bronze, - none) of the first four rows.
    private static String rows(HighScoresActivity h) {
        ListView list = h.findViewById(R.id.hsListResultListView);
        StringBuilder s = new StringBuilder();
        // At most four rows; getView with a null convertView builds each row fresh, so rows off
        // screen are read too.
        for (int i = 0; i < Math.min(4, list.getCount()); i++) {
            View r = list.getAdapter().getView(i, null, list);
            // The resource the crown drawable was created from, compared with the three crown ids.
            int crown = shadowOf(((ImageView) r.findViewById(R.id.hsImg)).getDrawable()).getCreatedFromResId();
            s.append(text(r, R.id.hsTxtPosition)).append(text(r, R.id.hsTxtName)).append(text(r, R.id.hsTxtPoints))
                    .append(crown == R.drawable.crowngold256 ? "G " : crown == R.drawable.crownsilver256 ? "S "
                            : crown == R.drawable.crownbronze256 ? "B " : "- ");
        }
        return s.toString();
    }

    /**
     * Taps a mode button, runs the work it posts, and returns the first rows in the new mode.
     */
    private static String tap(HighScoresActivity h, int id) {
        h.findViewById(id).performClick();
        idle(0);
        return rows(h);
    }

    @Test
    public void sentHighScoresListBestFirstPerMode() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each entry is country, name and score; every player is stored with hsEverSent false
        // before a game starts, so each one's best is sent once.
        for (String p : new String[] {"pl Ania 120000", "pl Bolek 99000", "de Dieter 98000", "se Sven 500", "pl Celina 9000"}) {
            String[] c = p.split(" ");
            prefs.edit().putString("playerName", c[1]).putString("playerId", c[1]).putInt("highScore", Integer.parseInt(c[2]))
                    .putBoolean("hsEverSent", false).commit();
            // The network country sets the player's region, so the local board shows only the pl
            // players.
            shadowOf(tm).setNetworkCountryIso(c[0]);
            play(-1); // initialSendHS
        }
        HighScoresActivity h = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        idle(0);
        // The header shows the last stored best, Celina's 9000.
        assertEquals(h.getString(R.string.achievementsHighScore) + 9000, text(h.getWindow(), R.id.hsTxtHighScore));
        String local = "1Ania120000G 2Bolek99000S 3Celina9000B ";
        // Global adds Dieter in third place, which pushes Celina to fourth with no crown; Sven's
        // 500 falls past the first four rows.
        String global = "1Ania120000G 2Bolek99000S 3Dieter98000B 4Celina9000- ";
        assertEquals(local, rows(h));
        assertEquals(local, tap(h, R.id.hsMonthly));
        assertEquals(local, tap(h, R.id.hsAllTime));
        assertEquals(global, tap(h, R.id.hsRBGlobal));
        assertEquals(global, tap(h, R.id.hsWeekly));
        assertEquals(global, tap(h, R.id.hsMonthly));
        // Tapping Global again keeps the same rows.
        assertEquals(global, tap(h, R.id.hsRBGlobal)); // tapped again, Global stays
        assertEquals(local, tap(h, R.id.hsRBLocal));
    }

    @Test
    public void lowerGameKeepsTheBestOnEveryBoard() throws Exception {
        prefs.edit().putString("playerName", "Zora").putString("playerId", "z1").putInt("highScore", 1035)
                .putBoolean("hsEverSent", false).commit();
        board(play(0), pairBoard(6, 5), 1); // the stored best is sent on start, then a stage is won with fewer points
        HighScoresActivity h = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        idle(0);
        // 0 stands for the mode the screen opens in; the other two modes are tapped first.
        for (int mode : new int[] {0, R.id.hsMonthly, R.id.hsAllTime}) {
            if (mode != 0) tap(h, mode);
            ListView list = h.findViewById(R.id.hsListResultListView);
            String zora = null;
            // Reads every row; if Zora appeared twice, the last row found would decide the result.
            for (int i = 0; i < list.getCount(); i++) {
                View r = list.getAdapter().getView(i, null, list);
                if (text(r, R.id.hsTxtName).equals("Zora")) zora = text(r, R.id.hsTxtPoints);
            }
            // On every board, Zora keeps the stored 1035 rather than the lower stage score.
            assertEquals("1035", zora);
        }
    }
}
