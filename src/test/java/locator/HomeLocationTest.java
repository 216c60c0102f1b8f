/*
 * Runs ActivityMain against Robolectric's shadowed LocationManager and checks the location
 * helper's state, the saved last location, and whether the empty view replaces the list. setUp
 * enables both the GPS and the network provider. Permissions are granted or denied on the
 * application shadow before each activity starts. Fixes are fed straight to GoogleLocationHelper
 * through onLocationFound, using TestSupport's Brooklyn location.
 */
package locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.R;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.location.google.GoogleLocationHelper;

/**
 * The home list's location paths through ActivityMain's GoogleLocationHelper (the platform
 * LocationManager, as there are no Play services here), and the saved location. The nearby list
 * and the place search are FragmentHomeTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {
	/**
	 * Fine and coarse location are always granted or denied together.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private MyApp app;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = TestSupport.app();
		// The shadow is used only to turn providers on. No fix is ever injected, so a started
		// search can end only by its timeout.
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void noFixOrNoPermissionEndsInTheEmptyState() throws Exception {
		// permission but no fix: the list waits while searching, until the 60 s timeout fails it
		shadowOf(app).grantPermissions(PERMISSIONS);
		ActivityMain waiting = TestSupport.start(ActivityMain.class);
		TestSupport.settle();
		assertEquals(LocationHelper.State.SEARCHING, waiting.getLocationHelper().getState());
		assertFalse(showsEmptyState(waiting));
		// Advances the main looper by 61 seconds, one past the timeout, so the failure runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(LocationHelper.State.FAILED, waiting.getLocationHelper().getState());
		assertNull(waiting.getLastLocation());
		assertTrue(showsEmptyState(waiting));

		// no permission: fails at once
		shadowOf(app).denyPermissions(PERMISSIONS);
		ActivityMain denied = TestSupport.start(ActivityMain.class);
		TestSupport.settle();
		assertEquals(LocationHelper.State.FAILED, denied.getLocationHelper().getState());
		assertTrue(showsEmptyState(denied));
	}

	@Test
	public void aSavedFixComesBackWithItsWholeAddress() {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "212 Lee Ave");
		address.setAddressLine(1, "Brooklyn, NY 11211");
		address.setLatitude(40.70);
		address.setLongitude(-73.95);
		// The helper is built with a null second argument and used only to save this fix and its
		// two-line address.
		new GoogleLocationHelper(app, null).onLocationFound(TestSupport.brooklyn(LocationManager.GPS_PROVIDER), address, false);

		Address restored = GoogleLocationHelper.loadLastLocation(app).address;
		// A max line index of 1 means both lines, 0 and 1, survived the save and load.
		assertEquals(1, restored.getMaxAddressLineIndex());
		assertEquals("212 Lee Ave", restored.getAddressLine(0));
		assertEquals("Brooklyn, NY 11211", restored.getAddressLine(1));
	}

	@Test
	public void aStopEndsTheAddressLookupOfAFix() throws Exception {
		GoogleLocationHelper helper = new GoogleLocationHelper(app, null);
		List<LocationHelper.State> heard = new ArrayList<>();
		helper.setCallback((location, addresses, state, isFresh) -> heard.add(state));
		// a fix without its address: the address is looked up in the background
		helper.onLocationFound(TestSupport.brooklyn(LocationManager.GPS_PROVIDER), null, false);
		// Stops right after the fix and before TestSupport.settle runs pending work. No state at
		// all may reach the callback, and the helper stays STOPPED.
		helper.stop();
		TestSupport.settle();
		assertEquals(LocationHelper.State.STOPPED, helper.getState());
		assertTrue(heard.isEmpty());
	}

	/**
	 * The empty state needs both conditions: the empty view visible and the recycler view GONE,
	 * not merely invisible.
	 */
	private static boolean showsEmptyState(ActivityMain activity) {
		return activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.recyclerView).getVisibility() == View.GONE;
	}
}
