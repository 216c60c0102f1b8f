/*
 * Launches ActivityMain through Robolectric and checks that the permission result and the stop
 * both reach its location module, observed through LocationHelper's state. The activity starts
 * without location permission, so the helper begins FAILED, and an empty result leaves it there.
 * Both location permissions are then granted and the GPS provider is enabled before the result is
 * replayed, which moves the helper to SEARCHING. Pausing and stopping the activity then moves it
 * to STOPPED.
 */
package com.zenrirex.app.modular;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import locator.LocationHelper;

/**
 * ModularActivity handing its permission result and its stop to ActivityMain's location module.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityModuleTest {

	@Test
	public void locationModuleHearsThePermissionResultAndTheStop() throws Exception {
		TestSupport.startServer();
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		// started without the permission: the search failed
		assertEquals(LocationHelper.State.FAILED, activity.getLocationHelper().getState());
		// the prompt interrupted: no results, and nothing changes
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertEquals(LocationHelper.State.FAILED, activity.getLocationHelper().getState());

		// the permission granted: the result reaches the module, which searches again
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The shadow location manager stands in for the device's service. Enabling GPS gives the
		// repeated search a provider to use.
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// settle lets the work posted after the result run before the state is read.
		TestSupport.settle();
		assertEquals(LocationHelper.State.SEARCHING, activity.getLocationHelper().getState());

		// Pause comes before stop, following the activity lifecycle, and the module reacts to the
		// stop.
		controller.pause().stop();
		assertEquals(LocationHelper.State.STOPPED, activity.getLocationHelper().getState());
		controller.destroy();
	}
}
