package locator;

import static com.zenrirex.mikvahcloud.TestSupport.items;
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
import com.zenrirex.mikvahcloud.flex.FlexItemMikvah;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Locale;

import app.location.google.GoogleLocationHelper;

import model.Mikvah;

/**
 * The home list's location paths through ActivityMain's GoogleLocationHelper (the platform
 * LocationManager, as there are no Play services here). The place search is FragmentHomeTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private MyApp app;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = TestSupport.app();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void fixLoadsTheMikvahsNearIt() throws Exception {
		shadowOf(app).grantPermissions(PERMISSIONS);
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		// Play services fail to connect, and the helper listens to the platform provider instead
		TestSupport.await(() -> !locations.getLocationUpdateListeners().isEmpty());
		assertEquals(LocationHelper.State.SEARCHING, activity.getLocationHelper().getState());

		String provider = locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		locations.simulateLocation(TestSupport.brooklyn(provider));
		TestSupport.await(() -> firstMikvah(activity) != null);
		assertEquals(LocationHelper.State.SUCCESS, activity.getLocationHelper().getState());
		assertEquals(40.67, activity.getLastLocation().getLatitude(), 0);
		assertEquals(mikvah(1), firstMikvah(activity)); // Crown Heights is the nearest
	}

	@Test
	public void noFixOrNoPermissionEndsInTheEmptyState() throws Exception {
		// permission but no fix: the list waits while searching, until the 60 s timeout fails it
		shadowOf(app).grantPermissions(PERMISSIONS);
		ActivityMain waiting = TestSupport.start(ActivityMain.class);
		TestSupport.settle();
		assertEquals(LocationHelper.State.SEARCHING, waiting.getLocationHelper().getState());
		assertFalse(showsEmptyState(waiting));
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
		new GoogleLocationHelper(app, null).onLocationFound(TestSupport.brooklyn(LocationManager.GPS_PROVIDER), address, false);

		Address restored = GoogleLocationHelper.loadLastLocation(app).address;
		assertEquals(1, restored.getMaxAddressLineIndex());
		assertEquals("212 Lee Ave", restored.getAddressLine(0));
		assertEquals("Brooklyn, NY 11211", restored.getAddressLine(1));
	}

	private static boolean showsEmptyState(ActivityMain activity) {
		return activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.recyclerView).getVisibility() == View.GONE;
	}

	private static Object firstMikvah(ActivityMain activity) {
		return items(activity).stream().filter(item -> item instanceof FlexItemMikvah).findFirst().orElse(null);
	}

	private static FlexItemMikvah mikvah(int id) {
		Mikvah mikvah = new Mikvah();
		mikvah.id = id;
		return new FlexItemMikvah(mikvah, null);
	}
}
