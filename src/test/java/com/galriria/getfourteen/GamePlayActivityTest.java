/*
 * Robolectric tests drive the game screen on a fixed 360x720dp display. Each test seeds the
 * "MyPref" preferences, launches GamePlayActivity through start and writes a known 5x5 board
 * straight into the activity's mNumbers array. It then taps tiles, drags the hammer or confirms
 * dialogs, and checks tile text, score text and stored values. The helpers share the game, grid
 * and numbers fields, so start must run before setBoard, board, tap or drop. Helpers advance the
 * main looper with idle so posted work and dialog fragment transactions finish before views are
 * read.
 */
package com.galriria.getfourteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp", shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class GamePlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the activity writes coins, energy and hammer counts to, which the
     * assertions read back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPref", 0);
    private GamePlayActivity game;
    private GridView grid;
    /**
     * The activity's own mNumbers array, fetched by reflection in start, so writing into it
     * changes the board the grid adapter shows.
     */
    private int[] numbers;

    @Before
    public void setUp() {
        // Every data source given to a shadow MediaPlayer reports a 60000 ms duration and no
        // preparation delay, so the activity's music can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With firstGame false the how-to dialog stays closed at start; the last test clears the
        // preferences to see it open.
        prefs.edit().putBoolean("firstGame", false).commit();
    }

    /**
     * A null level leaves the LEVEL extra out, while 0 gives the easy mode whose halved scoring
     * the second test checks.
     */
    private void start(Integer level) throws Exception {
        Intent intent = new Intent(app, GamePlayActivity.class);
        if (level != null) intent.putExtra("com.galriria.getfourteen.LEVEL", level);
        // setup runs create, start and resume and makes the window visible, so the grid has
        // laid-out children before a board is written.
        game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        grid = game.findViewById(R.id.playMainGrid);
        Field f = GamePlayActivity.class.getDeclaredField("mNumbers");
        f.setAccessible(true);
        numbers = (int[]) f.get(game);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Tiles 1 to 3, no equal neighbours, but a column of three 4s at 10, 15, 20 (1 and 2 above). */
    private String setBoard() {
        int[] b = new int[25];
        // Across a row the value steps by 2 modulo 3 and down a column by 1, so no touching tiles
        // match outside column 0; for example tile 1 is (0 + 2) % 3 + 1 = 3 and tile 6 is (1 + 2)
        // % 3 + 1 = 1.
        for (int i = 0; i < 25; i++) b[i] = i % 5 == 0 && i >= 10 ? 4 : (i / 5 + 2 * (i % 5)) % 3 + 1;
        return setBoard(b);
    }

    private String setBoard(int[] b) {
        // Writes into the activity's own array; rebinding the adapter then makes the grid redraw
        // from it, and board reads the redrawn views.
        System.arraycopy(b, 0, numbers, 0, 25);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        return board();
    }

    /** The numbers the grid shows, row by row. */
    private String board() {
        StringBuilder s = new StringBuilder();
        // Tiles are separated by commas and each row of five ends with a slash, so two equal
        // strings mean two equal boards.
        for (int i = 0; i < 25; i++) s.append(tile(i)).append(i % 5 == 4 ? "/" : ",");
        return s.toString();
    }

    private String tile(int pos) {
        // Running pending layout first makes the children show the latest data; getChildAt(pos)
        // matches position pos only while all 25 tiles are laid out from position 0.
        idle(0);
        return ((TextView) grid.getChildAt(pos).findViewById(R.id.number)).getText().toString();
    }

    private void tap(int pos) {
        // The click reaches the grid's item click listener, and 300 ms of looper time lets the
        // work the move posts finish.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        idle(300);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void yes(String tag) {
        // The dialog fragment is added by a transaction that commits only when the looper runs, so
        // the lookup by tag needs this idle first.
        idle(0);
        DialogFragment f = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
        f.getDialog().findViewById(R.id.btnYes).performClick();
        idle(0);
    }

    @Test
    public void mergeFallsScoresAndChargesTheFirstMoveOnly() throws Exception {
        prefs.edit().putInt("5hammers", 2).commit();
        start(null);
        // The counter reads "5 x " while two are stored under "5hammers".
        assertEquals("5 x ", text(R.id.textplayHammerCounter));
        setBoard();
        // Tile 20 joins the 4s at 15 and 10 into a 5 at 20; the tiles above fall, so the 2 from
        // tile 5 lands at 15 and the 1 from tile 0 at 10.
        tap(20);
        assertEquals("5", tile(20));
        assertEquals("2", tile(15));
        assertEquals("1", tile(10));
        // 5, plus 10 for the new maximum, plus 100 for each coin found
        int coins = prefs.getInt("coinCount", 0);
        // Coins were read after the move, so the expected score holds however many coins the move
        // turned up.
        assertEquals(String.valueOf(15 + 100 * coins), text(R.id.txtScore));
        // This first move costs: energy reads 20 and one is taken from "5hammers".
        assertEquals(20, prefs.getInt("energy", 0));
        assertEquals(1, prefs.getInt("5hammers", 0));
        String before = board();
        // Tile 24 holds 1 beside a 3 at 19 and a 2 at 23, so the tap merges nothing and neither
        // energy nor hammers change.
        tap(24);
        assertEquals(before, board());
        assertEquals(20, prefs.getInt("energy", 0));
        assertEquals(1, prefs.getInt("5hammers", 0));
    }

    @Test
    public void easyModeHalvesTheScoreAndEndlessEnergyIsFree() throws Exception {
        // Endless energy is set to run for another 3600000 ms, one hour.
        prefs.edit().putInt("energy", 12).putLong("endlessEnergy", System.currentTimeMillis() + 3600000).commit();
        start(0);
        setBoard();
        tap(20);
        int coins = prefs.getInt("coinCount", 0);
        // 7 is the normal 15 halved with the remainder dropped; the 100 per coin is not halved.
        assertEquals(String.valueOf(7 + 100 * coins), text(R.id.txtScore));
        // Energy stays at 12 because the endless-energy time has not yet passed.
        assertEquals(12, prefs.getInt("energy", 0));
    }

    private void drag(int action, float x, float y) {
        // Sending the built DragEvent through the decor view reaches the drag listeners in the
        // window.
        game.getWindow().getDecorView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
    }

    /** The user drags the hammer onto the tile at pos. */
    private void drop(int pos) {
        View t = grid.getChildAt(pos);
        int[] at = new int[2];
        t.getLocationInWindow(at);
        // Action 0 is ACTION_DOWN at (5, 5) on the hammer image, which begins the drag that the
        // events below carry to the tile.
        game.findViewById(R.id.imgBomb).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
        drag(DragEvent.ACTION_DRAG_STARTED, 0, 0);
        // The drop lands on the tile's centre in window coordinates: its getLocationInWindow
        // corner plus half its width and height.
        drag(DragEvent.ACTION_DROP, at[0] + t.getWidth() / 2f, at[1] + t.getHeight() / 2f);
        drag(DragEvent.ACTION_DRAG_ENDED, 0, 0);
        idle(300);
    }

    @Test
    public void hammerBreaksATileCountsUsesAndAnAdGivesOneMore() throws Exception {
        // Starting at 497, the three drops below reach 500, the count at which the Hammer Time
        // toast first shows.
        prefs.edit().putInt("hammerUsed", 497).commit();
        start(null);
        setBoard();
        drop(12);
        // Tile 12 held 1 and is broken; the 3 from tile 7 falls into it and the 2 from tile 2
        // falls into tile 7.
        assertEquals("3", tile(12));
        assertEquals("2", tile(7));
        assertEquals(498, prefs.getInt("hammerUsed", 0));
        assertEquals("2 x ", text(R.id.textplayHammerCounter));
        drop(12);
        assertFalse(toasted(R.string.achievementsHammerTime));
        drop(12);
        assertEquals(500, prefs.getInt("hammerUsed", 0));
        assertTrue(toasted(R.string.achievementsHammerTime));
        View adButton = game.findViewById(R.id.btnplayHammerforAd);
        // After the third drop the counter has run out and the button offering a hammer for an ad
        // appears.
        assertEquals(View.VISIBLE, adButton.getVisibility());
        adButton.performClick();
        assertEquals("1 x ", text(R.id.textplayHammerCounter));
        assertEquals(View.GONE, adButton.getVisibility());
    }

    @Test
    public void undoRestoresTheBoardForTwoCoins() throws Exception {
        // Five coins cover the two the undo costs.
        prefs.edit().putInt("coinCount", 5).commit();
        start(null);
        String before = setBoard();
        tap(20);
        int coins = prefs.getInt("coinCount", 0);
        game.undoLastMove(null);
        yes("undolastmove");
        assertEquals(before, board());
        // Undo also returns the score to its value before the move.
        assertEquals("0", text(R.id.txtScore));
        assertEquals(coins - 2, prefs.getInt("coinCount", 0));
        assertEquals("x " + (coins - 2), text(R.id.txtmainCoins));
    }

    @Test
    public void undoUnderTwoCoinsSaysSo() throws Exception {
        start(null);
        setBoard();
        tap(20);
        game.undoLastMove(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.shopNotEnoughCoins), ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        // Confirms the case: the move did not lift the coins to the two an undo needs.
        assertTrue(prefs.getInt("coinCount", 0) < 2);
    }

    @Test
    public void coinAdGivesFiveCoins() throws Exception {
        prefs.edit().putInt("coinCount", 3).commit();
        start(null);
        // Confirming the coin ad adds five, so 3 becomes 8.
        game.showStoreCoinAd(null);
        yes("get_coins");
        assertEquals(8, prefs.getInt("coinCount", 0));
        assertEquals("x 8", text(R.id.txtmainCoins));
    }

    private boolean toasted(int name) {
        // An achievement toast is the playAchievement text followed by the achievement's name.
        return ShadowToast.showedToast(game.getString(R.string.playAchievement) + game.getString(name));
    }

    @Test
    public void achievementsWhilePlaying() throws Exception {
        start(0);
        // easy mode with 4 the highest: new tiles are 3s, so the merged 4 is the only green one
        setBoard(new int[] {3, 3, 2, 3, 2, 2, 2, 3, 2, 3, 3, 2, 2, 3, 2, 2, 3, 3, 2, 3, 2, 2, 2, 2, 2});
        // Tile 1 and its left neighbour, tile 0, are the only matching pair here (tiles 2 and 6
        // hold 2), so the merge makes the single 4.
        tap(1);
        assertTrue(toasted(R.string.achievementsTheBase));
        assertTrue(toasted(R.string.achievementsGrinch));
        assertTrue(prefs.getBoolean("bottomLine", false));
        assertTrue(prefs.getBoolean("oneGreen", false));
        int[] b = new int[25];
        Arrays.fill(b, 5);
        b[0] = b[1] = 13;
        setBoard(b);
        // Tiles 0 and 1 hold 13 with only 5s around, so tapping tile 1 merges them into a 14.
        tap(1);
        assertTrue(toasted(R.string.achievementsHalfEmpty));
        assertTrue(toasted(R.string.achievementsGet14));
        assertTrue(prefs.getBoolean("halfFull", false));
        assertTrue(prefs.getBoolean("made14", false));
    }

    @Test
    public void quitClosesAtOnceBeforeAMoveAndAfterAConfirmLater() throws Exception {
        start(null);
        // With no move made yet, back finishes the screen at once without asking.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        start(null);
        setBoard();
        tap(20);
        // After a move, closing asks first, and the activity keeps running until Yes in the quit
        // dialog is clicked.
        game.close(null);
        assertFalse(game.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.playQuitTitle), ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        d.findViewById(R.id.btnYes).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aReturningScreenReleasesTheMusicItLeft() throws Exception {
        // Built without an intent, so no level extra is passed.
        ActivityController<GamePlayActivity> c = Robolectric.buildActivity(GamePlayActivity.class).setup();
        Field music = GamePlayActivity.class.getDeclaredField("music");
        music.setAccessible(true);
        MediaPlayer first = (MediaPlayer) music.get(c.get());
        // The screen is left and brought back; the assertions require the first player to be
        // released and a new one playing.
        c.pause().stop().restart().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(((MediaPlayer) music.get(c.get())).isPlaying());
    }

    @Test
    public void howToShowsOnTheFirstGameAndFromTheButton() throws Exception {
        // Cleared preferences lack firstGame, so the how-to dialog shows on this start and the
        // flag is then stored as false.
        prefs.edit().clear().commit();
        start(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HowToDialog && d.isShowing());
        assertFalse(prefs.getBoolean("firstGame", true));
        d.findViewById(R.id.howtoBtnClose).performClick();
        start(null);
        // The second start opens no new how-to, so the latest dialog is still the one closed
        // above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        game.showHowTo(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HowToDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
