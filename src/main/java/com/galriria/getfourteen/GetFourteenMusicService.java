/*
 * Plays one background music track for as long as the service lives. onCreate picks a track at
 * random and applies the "musicVolume" preference, onStartCommand starts playback, and onDestroy
 * stops and releases the player. The volume is read only at creation, so a changed setting applies
 * from the next time the service is created.
 */
package com.galriria.getfourteen;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;

public class GetFourteenMusicService extends Service  {
    private static final String TAG = null;
    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Random rand = new Random();
        // Value from 1 to 3: 1 loads one track, while 2 and 3 both load the other.
        int song = rand.nextInt(3) + 1;

        if (song == 1)
        {
            player = MediaPlayer.create(this, R.raw.sanctuary_of_the_sky_gods);
        }
        else if (song == 2)
        {
            player = MediaPlayer.create(this, R.raw.gamma_burst);
        }
        else
        {
            player = MediaPlayer.create(this, R.raw.gamma_burst);
        }
        setMusicVolume();

    }

    public void onLowMemory() {

    }

    public void onPause() {

    }

    public void onStart(Intent intent, int startId) {

    }

    public void onStop() {

    }

    public IBinder onUnBind(Intent intent) {

        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        player.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("Get14 Music Service", "************************************Destroy?*****************************");
        // A released player can't be reused, so the field is cleared afterwards.
        player.stop();
        player.release();
        player = null;
    }

    public void setMusicVolume()
    {
        Log.i("Get14 Music Service", "************************************SET Volume*****************************");
        // Any failure here, e.g. a null player when MediaPlayer.create could not load the track,
        // is only logged, and the player keeps its default volume.
        try
        {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Same key and default as the settings screen: a fraction from 0 to 1, applied to both
        // channels.
        float musicVolume = prefs.getFloat("musicVolume", 0.7f);
        Log.i("Get14 Music Service", "************************************ " + musicVolume + " *****************************");
        player.setVolume(musicVolume, musicVolume);
        }
        catch (Exception e)
        {
            Log.e("Get14 Music Service", "************************************ exception: " + e.getMessage());
        }
    }
}
