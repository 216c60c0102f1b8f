package com.zenrirex.app.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.R;
import com.zenrirex.mikvahcloud.TestSupport;
import com.zenrirex.modules.ActivityModuleActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;

import locator.LocationHelper;

/**
 * ModularActivity handing its lifecycle and permission result to ActivityMain's location module,
 * whose result refreshes the home screen, and letting go of its modules when destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityModuleTest {

	@Test
	public void locationModuleFollowsTheActivityAndItsResultRefreshesHome() throws Exception {
		TestSupport.startServer();
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		ActivityModuleActionBar bar = new ActivityModuleActionBar(activity, R.string.app_name);
		assertSame(activity, bar.getActivity());
		// started without the permission: the search failed, the home list waits for a location
		assertEquals(LocationHelper.State.FAILED, activity.getLocationHelper().getState());
		RecyclerView list = activity.findViewById(R.id.recyclerView);

		// the permission granted: the result reaches the module, which searches again
		shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		TestSupport.settle();
		assertEquals(LocationHelper.State.SEARCHING, activity.getLocationHelper().getState());

		// a fix arrives: the activity refreshes its screen, and home loads the mikvahs nearby
		locations.simulateLocation(TestSupport.brooklyn(LocationManager.GPS_PROVIDER));
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

		controller.pause().stop();
		assertEquals(LocationHelper.State.STOPPED, activity.getLocationHelper().getState());
		controller.destroy();
		assertNull(bar.getActivity());
		assertFalse(bar.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
	}
}
