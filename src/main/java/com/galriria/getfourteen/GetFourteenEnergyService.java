/*
 * Regenerates a game energy value kept in the "MyPref" preferences, capped at 25. Each start
 * command first restarts a repeating timer and then credits one unit for every five whole minutes
 * since the stored "energyUpdated" time. While the service runs, the timer task adds one more unit
 * every five minutes. Both paths write the new value and the current time under the same two keys,
 * so the next catch-up measures only from the last write. On destroy it broadcasts to
 * SensorRestarterBroadcastReceiver and cancels the timer.
 */
package com.galriria.getfourteen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GetFourteenEnergyService extends Service
{
    public int counter=0;
    long oldTime = 0;

    public GetFourteenEnergyService(Context applicationContext) {
        super();
        Log.i("GetFourteenEnergySrv", "here I am!");
    }

    /**
     * No-argument constructor, which the system uses when it creates the service.
     */
    public GetFourteenEnergyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int energyAvailable = prefs.getInt("energy", 25);
        Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>energy we have: " + energyAvailable);

        if (energyAvailable < 25) {
            long currentTime = System.currentTimeMillis();
            // With no stored time this defaults to now, so the gap is zero and nothing is added.
            long lastEnergyUpdate = prefs.getLong("energyUpdated", currentTime);
            long deltaTime = currentTime - lastEnergyUpdate;
            long extraMinutes = deltaTime / 60000;
            Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>extra minutes: " + extraMinutes);

            // One unit per five whole minutes, capped at 25: e.g. energy 20 after 23 minutes gains
            // 4 and becomes 24, and the 3 leftover minutes are dropped when the time is reset
            // below.
            int energyAdded = (int)extraMinutes/5;
            Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>original energy: " + energyAvailable);
            energyAvailable = Math.min(energyAvailable + energyAdded, 25);
            Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>updated energy: " + energyAvailable);
            editor.putInt("energy", energyAvailable);
            editor.putLong("energyUpdated", currentTime);
            editor.commit();
        }

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("GetFourteenEnergySrv", "ondestroy!");
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
        stoptimertask();
    }

    private Timer timer;
    private TimerTask timerTask;
    public void startTimer() {
        //set a new Timer, in place of one that an earlier start left running
        stoptimertask();
        // Because of the cancel above, one service holds at most one timer; its task fires first
        // after five minutes and then every five minutes.
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer
        timer.schedule(timerTask, 300000, 300000); // 5 Minutes = 300000
    }

    public void initializeTimerTask() {
        // Runs on the Timer's own thread and rereads the stored energy each time, so writes made
        // by the start-command catch-up are picked up.
        timerTask = new TimerTask() {
            public void run() {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int energyAvailable = prefs.getInt("energy", 25);

                if (energyAvailable < 25) {
                    energyAvailable++;
                    editor.putInt("energy", energyAvailable);
                    long currentTime = System.currentTimeMillis();
                    editor.putLong("energyUpdated", currentTime);
                    editor.commit();
                    Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>> energyUpdated: " + currentTime);
                }

                Log.i("Get 14 in timer", ">>>>>>>>>>>>>>>>>>>>>>>> energy available: " + energyAvailable);
            }
        };
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
