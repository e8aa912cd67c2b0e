/*
 * Robolectric tests that run the energy and music services through their lifecycles and check the
 * preferences, started services and media player they leave behind. Both services read the same
 * preferences file. runEnergyService stores an energy value with a timestamp some minutes old,
 * runs one create, start and destroy, and requires a fresh timestamp afterwards.
 */
package com.galriria.getfourteen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class ServicesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The media player shadow needs media info for a data source; here every source lasts
        // 60000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPref", 0);
    }

    private void runEnergyService(int energy, int minutesAgo) {
        long now = System.currentTimeMillis();
        prefs.edit().putInt("energy", energy).putLong("energyUpdated", now - minutesAgo * 60000L).commit();
        Robolectric.buildService(GetFourteenEnergyService.class).create().startCommand(0, 1).destroy();
        assertTrue(prefs.getLong("energyUpdated", 0) >= now);
    }

    @Test
    public void energyServiceCatchesUpCappedAndIsRestartedWhenStopped() throws Exception {
        runEnergyService(10, 23);
        assertEquals(14, prefs.getInt("energy", 0));
        // Runs pending main-looper work before checking that the energy service was started again
        // after its destroy.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GetFourteenEnergyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        runEnergyService(20, 60);
        assertEquals(25, prefs.getInt("energy", 0));

        ServiceController<GetFourteenEnergyService> c =
                Robolectric.buildService(GetFourteenEnergyService.class).create().startCommand(0, 1);
        // The second start must cancel the first Timer; a cancelled Timer throws
        // IllegalStateException on schedule, which is what the assertion below relies on.
        Field timer = GetFourteenEnergyService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(c.get());
        c.startCommand(0, 2);
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() { }
        }, 1)); // cancelled
        c.destroy();
    }

    @Test
    public void musicServicePlaysAtTheStoredVolumeAndReleasesWhenDestroyed() {
        prefs.edit().putFloat("musicVolume", 0.3f).commit();
        ServiceController<GetFourteenMusicService> c =
                Robolectric.buildService(GetFourteenMusicService.class).create().startCommand(0, 1);
        MediaPlayer player = c.get().player;
        assertTrue(player.isPlaying());
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001);
        c.destroy();
        // Destroying the service must release its player, which moves the shadow into the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
