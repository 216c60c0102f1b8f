/*
 * Main screen after login. It builds an action bar module and a location module around a
 * GoogleLocationHelper, shows the home fragment, sizes a status-bar spacer view and asks for
 * location permission with request code 1. The activity is the helper's callback: each location
 * result may update the last known location and always refreshes the fragment controller, and
 * onDestroy detaches the callback. The geofence methods turn appointments into GeofenceData
 * entries on the session only while express check-in is enabled. updateGeofences also prunes
 * geofences for appointments that did not get one in the current pass.
 */
package com.zenrirex.mikvahcloud;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import util.AppLog;
import util.ListUtil;
import util.Predicate;

import butterknife.ButterKnife;

import com.zenrirex.location.ActivityModuleLocation;
import com.zenrirex.modules.ActivityModuleActionBar;

import java.util.ArrayList;
import java.util.List;

import framework.TransitionOptions;

import locator.LocationHelper;

import app.location.google.GoogleLocationHelper;

import geofence.GeofenceData;

import model.Appointment;

public class ActivityMain extends AppActivity implements LocationHelper.LocationCallback {

    private ActivityModuleLocation locationModule;

    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        this.setToolbarEnabled(false);
        this.setFragmentContainer(com.zenrirex.rblibv2.R.id.content);

        // Toolbar
        new ActivityModuleActionBar(this, R.string.app_name);

        // Location
        locationModule = new ActivityModuleLocation(this, new GoogleLocationHelper(this, this));
        locationModule.getLocationHelper().setCallback(this);

        boolean needsMerge = false;

        //Should we do a merge?
        if(getIntent() != null && getIntent().hasExtra("needs_merge")) {
            // The extra is rewritten to false after it is read, so recreating the activity from
            // the same intent does not trigger the merge again.
            if(getIntent().getBooleanExtra("needs_merge", false)) {
                getIntent().putExtra("needs_merge", false); //Only do it once!
                needsMerge = true;
            }
        }

        // needsMerge becomes the home fragment's showLoading argument.
        showHomeFragment(needsMerge);

        View statusBar = findViewById(R.id.vStatusBar);
        ViewGroup.LayoutParams statusBarLayoutParams = statusBar.getLayoutParams();
        // The height comes from getStatusBarHeight, which is 0 when the platform dimension is not
        // found.
        statusBarLayoutParams.height = getStatusBarHeight();
        statusBar.setLayoutParams(statusBarLayoutParams);

        // Request code 1. The location module forwards permission results to the helper.
        locationModule.getLocationHelper().requestPermission(this, 1);

    }

    @Override
    protected void onDestroy() {
        if (locationModule != null) {
            // The callback is cleared so the helper stops calling into this activity once it is
            // destroyed.
            locationModule.getLocationHelper().setCallback(null);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "ActivityMain";
    }

    public void addGeofenceForAppointment(Appointment appointment) {
        // Nothing is added while express check-in is off, and unlike updateGeofences, existing
        // geofences are left alone.
        if (!getApp().getPrefs().expressCheckIn.get()) {
            return;
        }

        if (appointment.cancelled) {
            return;
        }

        // GeofenceData needs all five fields, so a missing one logs a message and skips the
        // appointment instead of failing.
        if (appointment.id == null ||
                appointment.latitude == null ||
                appointment.longitude == null ||
                appointment.startTime == null ||
                appointment.endTime == null) {
            AppLog.debug("ActivityMain", "Appointment missing data, skipping geofence");
            return;
        }

        GeofenceData geofenceData = new GeofenceData(
                appointment.id,
                appointment.latitude,
                appointment.longitude,
                appointment.getStartMillis(),
                appointment.getEndMillis()
        );

        getApp().getSession().addGeofence(geofenceData);
    }

    public void updateGeofences(ArrayList<Appointment> appointments) {
        final MyApp app = getApp();
        // A logged-out user or disabled check-in clears every geofence. A null list, or a list
        // holding only cancelled appointments, does the same below.
        if (!app.isLoggedIn() || !app.getPrefs().expressCheckIn.get()) {
            app.getSession().removeAllGeofences();
            return;
        }

        if (appointments == null) {
            app.getSession().removeAllGeofences();
            return;
        }

        List<Appointment> activeAppointments = ListUtil.filter(appointments, new Predicate<Appointment>() {

            @Override
            public boolean test(Appointment appointment) {
                return !appointment.cancelled;
            }
        });

        if (activeAppointments.size() == 0) {
            app.getSession().removeAllGeofences();
            return;
        }

        // Collects the ids of appointments that get a geofence in this pass. Appointments skipped
        // for missing data are not added, so they are excluded from what the session keeps.
        ArrayList<Integer> remainingIds = new ArrayList<>();

        for (Appointment appointment : activeAppointments) {
            if (appointment.id == null ||
                    appointment.latitude == null ||
                    appointment.longitude == null ||
                    appointment.startTime == null ||
                    appointment.endTime == null) {
                AppLog.debug("ActivityMain", "Appointment missing data, skipping geofence");
                continue;
            }

            remainingIds.add(appointment.id);

            GeofenceData geofenceData = new GeofenceData(
                    appointment.id,
                    appointment.latitude,
                    appointment.longitude,
                    appointment.getStartMillis(),
                    appointment.getEndMillis()
            );

            app.getSession().addGeofence(geofenceData);
        }

        // For example, active complete appointments 3 and 8 give [3, 8], while a cancelled
        // appointment 5, or one lacking endTime, is left out of the list passed here.
        app.getSession().removeGeofencesExcept(remainingIds);
    }

    private void showHomeFragment(boolean showLoading) {
        // Shown through showFragment. resetHomeFragment instead replaces the fragment without
        // animation and never with loading.
        FragmentHome fragment = FragmentHome.newInstance(showLoading);
        showFragment(fragment);
    }

    public void resetHomeFragment() {
        FragmentHome fragment = FragmentHome.newInstance(false);
        replaceFragment(fragment, new TransitionOptions().setAnimated(false));
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public LocationHelper getLocationHelper() {
        return locationModule.getLocationHelper();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 if
        // it is absent, which gives a height of 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public void onLocationResult(Location location, List<Address> addresses, LocationHelper.State state, boolean isFresh) {
        // Results while still SEARCHING, or without a location, keep the previous lastLocation,
        // yet the fragments are refreshed on every result.
        if (state != LocationHelper.State.SEARCHING && location != null) {
            lastLocation = location;
        }

        getFragmentController().refresh();
    }

}
