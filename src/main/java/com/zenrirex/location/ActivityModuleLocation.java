/*
 * Ties a LocationHelper to an activity's lifecycle as an ActivityModule. Location work starts in
 * onStart and stops in onStop, and activity results and permission results are forwarded to the
 * helper. The helper is kept for the module's life and exposed, so the owning activity can set
 * callbacks on it or request permissions through it.
 */
package com.zenrirex.location;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.zenrirex.app.modular.ActivityModule;

import framework.ModuleActivity;
import locator.LocationHelper;

public class ActivityModuleLocation extends ActivityModule {

    private final LocationHelper locationHelper;

    public ActivityModuleLocation(ModuleActivity activity, LocationHelper locationHelper) {
        super(activity);
        this.locationHelper = locationHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first, then the helper receives the same request code.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        super.onStart(owner);
        locationHelper.start();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // The helper stops before the base onStop runs, the mirror of onStart, where it starts
        // after the base.
        locationHelper.stop();
        super.onStop(owner);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

}
