/*
 * Runs broadcast work on a background job queue, choosing by the intent's action. A boot-completed
 * intent calls restore() on the session's geofence repository. A geofence transition intent is
 * parsed, and an enter or dwell transition becomes an express check-in call for the GeofenceData
 * carried as JSON on the same intent. The call is made only when the user preference allows it and
 * the current time lies inside the stored check-in window. On success the repository marks that
 * geofence checked in and the event bus gets an update; every failure along the way is only
 * logged.
 */
package com.zenrirex.mikvahcloud.geofencing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import util.AppLog;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.zenrirex.mikvahcloud.MyApp;

import events.EventBus;

import geofence.GeofenceData;
import geofence.GeofenceRepository;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

import response.CheckInResponse;

import java.util.Date;
import java.util.List;

public class GeofenceTransitionsJobIntentService extends JobIntentService
{
    public static void enqueueWork(Context context, Intent work)
    {
        // JobIntentService expects one fixed job id per service class, so every enqueue here
        // passes the same constant.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, 573, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            restoreGeofences();
        }
        else if("ACTION_GEOFENCING_TRANSITION".equals(intent.getAction()))
        {
            // Play services puts the transition type, error code and triggering geofences into the
            // intent's extras; fromIntent reads them back.
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if(geofencingEvent.hasError())
            {
                AppLog.error("GeofenceTransitionsIntentService", GeofenceErrors.getErrorMessage(this, geofencingEvent.getErrorCode()));
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Only entering or dwelling leads to a check-in; an exit transition ends up in the
            // invalid-type log below.
            if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
            {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // The check-in details come from the "json_data" string extra, not from the
                // triggering geofences; a missing extra leaves geofenceData null and is logged.
                String json = intent.getStringExtra("json_data");
                GeofenceData geofenceData = json == null ? null:(new Gson()).fromJson(json, GeofenceData.class);
                if(geofenceData != null)
                {
                    handleGeofenceHit(triggeringGeofences, geofenceData);
                }
                else
                {
                    AppLog.error("GeofenceTransitionsIntentService", "Geofence info null");
                }
            }
            else
            {
                AppLog.error("GeofenceTransitionsIntentService", "Invalid geofence type:" + geofenceTransition);
            }
        }
        else
        {
            AppLog.error("GeofenceTransitionsIntentService", "Invalid intent action:" + intent.getAction());
        }
    }

    private void restoreGeofences()
    {
        getGeofenceStore().restore();
    }

    private void handleGeofenceHit(List<Geofence> geofences, final GeofenceData geofenceData)
    {
        // Express check-in is opt-in: with the preference off, a hit is ignored without logging.
        if(!(MyApp.from(this)).getPrefs().expressCheckIn.get())
        {
            return;
        }

        // after() and before() are strict, so the window includes both ends. For example, with a
        // check-in date of 09:00 and an expire date of 17:00, a hit at 08:30 or 17:30 returns
        // early, but a hit at exactly 09:00 or 17:00 checks in.
        Date now = new Date();
        Date expireDate = geofenceData.getExpireDate();
        if(now.after(expireDate))
        {
            AppLog.info("GeofenceTransitionsIntentService", "Geofence hit, after expire date");
            return;
        }

        Date checkInDate = geofenceData.getCheckInDate();
        if(now.before(checkInDate))
        {
            AppLog.info("GeofenceTransitionsIntentService", "Geofence hit, before can check in date");
            return;
        }

        // The request is enqueued, so its callbacks run later, outside onHandleWork.
        ApiClient.get(this).checkIn(geofenceData.id, geofenceData.latitude, geofenceData.longitude, Boolean.TRUE).enqueue(new ApiCallback<CheckInResponse>(true)
        {
            @Override
            protected void onSuccess(CheckInResponse result)
            {
                // The repository is looked up again from the application when the response
                // arrives, and the event bus update follows only a successful check-in.
                getGeofenceStore().markCheckedIn(geofenceData.id);
                EventBus.updates.onNext(Boolean.TRUE);
            }

            @Override
            protected void onError(ApiError error)
            {
                AppLog.error("GeofenceTransitionsIntentService", error.getMessage(GeofenceTransitionsJobIntentService.this));
            }
        });
    }

    private GeofenceRepository getGeofenceStore()
    {
        // The geofence repository is the application's session object, so restores and check-in
        // marks all go to one shared store.
        return MyApp.from(this).getSession();
    }

    private static class GeofenceErrors
    {
        /**
         * Maps the three known geofencing status codes to fixed English text; any other code gets
         * the generic message.
         */
        static String getErrorMessage(Context context, int errorCode)
        {
            switch(errorCode)
            {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    return "Geofence service is not available now";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    return "Your app has registered too many geofences";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    return "You have provided too many PendingIntents to the addGeofences() call";
                default:
                    return "Unknown error: the Geofence service is not available now";
            }
        }
    }
}
