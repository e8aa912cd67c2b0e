package com.galriria.getfourteen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the energy service again when it tells, from onDestroy, that it was stopped.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Service stopped, restarting");
        context.startService(new Intent(context, GetFourteenEnergyService.class));
    }
}
