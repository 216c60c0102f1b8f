/*
 * Forwards every broadcast this receiver gets, unchanged, to GeofenceTransitionsJobIntentService,
 * which picks the work by the intent's action.
 */
package com.zenrirex.mikvahcloud.geofencing;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Geofence transition receiver.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver
{
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent)
    {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}
