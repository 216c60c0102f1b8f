/*
 * Drives ActivityMain's home fragment under Robolectric against the server stub, which each test
 * starts with TestSupport.startServer and tearDown closes. startMain grants location permissions
 * and places the device in Brooklyn before the activity starts, then reports the same position
 * again once it runs. Before reading views, the tests wait on row counts with awaitRows or
 * TestSupport.await instead of assuming a request has finished, and they lay the list out.
 * Bookings go through ApiClient directly, so the screen sees them only after a refresh or when it
 * starts after the booking.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.layout;
import static com.zenrirex.mikvahcloud.TestSupport.list;
import static com.zenrirex.mikvahcloud.TestSupport.pick;
import static com.zenrirex.mikvahcloud.TestSupport.pull;
import static com.zenrirex.mikvahcloud.TestSupport.rows;
import static com.zenrirex.mikvahcloud.TestSupport.scrollToEnd;
import static com.zenrirex.mikvahcloud.TestSupport.snackbar;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;
import com.zenrirex.mikvahcloud.flex.FlexItemMikvah;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import api.ApiClient;

/**
 * The home screen in ActivityMain at the device's position in Brooklyn, against the server stub:
 * the nearby mikvahs or the appointments, the place search and the appointment row actions.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
	/**
	 * Set by each test from startMain; the helpers below read it, so they only work after that
	 * call.
	 */
	private ActivityMain activity;

	@After
	public void tearDown() {
		// Runs after every test, also after a failing one.
		TestSupport.close();
	}

	/** The place search's Geocoder: "Borough Park" is found, nothing else; no address for a position. */
	@Implements(Geocoder.class)
	public static class BoroughParkGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// An empty list means a reverse lookup of the device's position finds no address.
			return Collections.emptyList();
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			Address address = new Address(Locale.US);
			// These are the coordinates FragmentMikvahListTest passes directly, and there too
			// Borough Park Mikvah comes first.
			address.setLatitude(40.634);
			address.setLongitude(-73.993);
			// The listener is called at once on the calling thread; any text other than exactly
			// "Borough Park" gets an empty list rather than an error.
			listener.onGeocode(name.equals("Borough Park") ? Collections.singletonList(address) : Collections.emptyList());
		}
	}

	@Test
	public void loggedOutHomeListsNearbyMikvahsPagedAndRefreshes() throws Exception {
		TestSupport.startServer();
		activity = startMain();
		assertTrue(activity.getCurrentFragment() instanceof FragmentHome);
		// Ten rows is the first page; scrolling to the end brings the second page and a total of
		// twelve.
		awaitRows(FlexItemMikvah.class, 10);
		assertEquals("Crown Heights Mikvah", firstTitle());
		assertNotNull(shown(activity.getString(R.string.nearby_mikvahs)));
		scrollToEnd(activity);
		awaitRows(FlexItemMikvah.class, 12);

		// pull-to-refresh starts again from the first page
		pull(activity.findViewById(R.id.swipeRefreshLayout));
		// The count falls back to ten, showing that the refresh replaced the two pages instead of
		// adding to them.
		TestSupport.await(() -> rows(activity, FlexItemMikvah.class) == 10);

		// settings need a login
		menuSettings();
		// getNextStartedActivity returns the intent the activity started; ActivityLogin there
		// means a guest is not shown settings.
		assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInHomeListsAppointmentsUnderOneOrManyHeader() throws Exception {
		TestSupport.startServer();
		// Logging in before the activity starts makes the first load list appointments, not
		// mikvahs.
		TestSupport.logIn();
		activity = startMain();
		awaitRows(FlexItemAppointment.class, 1);
		assertNotNull(shown(activity.getString(R.string.upcoming_appointment)));

		// The booking goes straight to the stub, so the list still shows one row until the pull
		// below reloads it.
		bookTomorrow();
		pull(activity.findViewById(R.id.swipeRefreshLayout));
		awaitRows(FlexItemAppointment.class, 2);
		assertNotNull(shown(activity.getString(R.string.upcoming_appointments)));

		menuSettings();
		// When logged in, settings open as a fragment in the same activity instead of starting
		// ActivityLogin.
		assertTrue(activity.getCurrentFragment() instanceof FragmentSettings);
	}

	@Test
	@Config(shadows = BoroughParkGeocoder.class)
	public void placeSearchListsMikvahsNearThePlaceUntilBack() throws Exception {
		TestSupport.startServer();
		activity = startMain();
		awaitRows(FlexItemMikvah.class, 10);
		EditText input = activity.findViewById(R.id.place_search_input);
		input.setText("Borough Park");
		// Fires the keyboard's search action on the field, as pressing search would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The count alone stays at ten from the nearby list, so the title check is what proves the
		// search results have arrived.
		TestSupport.await(() -> rows(activity, FlexItemMikvah.class) == 10 && "Borough Park Mikvah".equals(firstTitle()));
		scrollToEnd(activity);
		awaitRows(FlexItemMikvah.class, 12);

		// Back clears the field and brings the nearby list back, with Crown Heights first again.
		activity.onBackPressed();
		assertEquals("", input.getText().toString());
		TestSupport.await(() -> rows(activity, FlexItemMikvah.class) == 10 && "Crown Heights Mikvah".equals(firstTitle()));
	}

	@Test
	public void appointmentRowActions() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		// Booking before the start makes the first load show both appointments.
		bookTomorrow();
		activity = startMain();
		awaitRows(FlexItemAppointment.class, 2);
		RecyclerView list = list(activity);
		// Position 0 holds the header, so the appointments sit at positions 1 and 2, the sooner
		// one first.
		View soon = list.findViewHolderForAdapterPosition(1).itemView, tomorrow = list.findViewHolderForAdapterPosition(2).itemView;

		// only the appointment starting in 30 minutes is in its check-in window
		assertEquals(View.GONE, tomorrow.findViewById(R.id.btnCheckIn).getVisibility());
		click(soon.findViewById(R.id.btnCheckIn));
		// Waits for the server's answer; the button is hidden only after the check-in succeeds.
		TestSupport.await(() -> soon.findViewById(R.id.btnCheckIn).getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.checkin_successful), ((TextView) soon.findViewById(R.id.tvCheckedIn)).getText().toString());

		// the price dialog's OK goes to the listener, which removes the appointment
		AlertDialog price = (AlertDialog) menuAction(tomorrow, 2);
		assertEquals(activity.getString(R.string.appointment_price_donation_info), shadowOf(price).getMessage().toString());
		click(price.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("The appointment was removed from your list.", snackbar(activity));
		// One appointment is left on the server after the removal.
		assertEquals(1, ApiClient.get(activity).getAppointments().execute().body().size());

		// cancel: the server's message in a dialog, and the list reloaded
		AlertDialog cancelled = (AlertDialog) menuAction(soon, 3);
		assertTrue(shadowOf(cancelled).getMessage().toString().endsWith("was cancelled."));
		// The cancelled appointment drops out of the reloaded list, leaving one row.
		awaitRows(FlexItemAppointment.class, 1);
		assertNotNull(shown("This appointment was cancelled."));
	}

	/** Picks the item from the row's menu; the dialog it shows, once the server has answered. */
	private Object menuAction(View row, int item) throws InterruptedException {
		click(row.findViewById(R.id.btnMore));
		// Kept so the wait can tell a new dialog from an earlier one; without it, the second call
		// would return the price dialog at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pick(item);
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void menuSettings() throws InterruptedException {
		// The toolbar is looked up in the current fragment's view, not in the activity's.
		Toolbar toolbar = activity.getCurrentFragment().getView().findViewById(R.id.toolbar);
		// performIdentifierAction returns false when no item has this id, so the assertion also
		// checks that the menu has a settings item.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
		// Lets the navigation that the item starts finish before the caller checks where it led.
		TestSupport.settle();
	}

	private void bookTomorrow() throws Exception {
		// LocalDate prints as yyyy-MM-dd, so the slot reads "1-" followed by tomorrow's date and
		// "-1900".
		String slot = "1-" + LocalDate.now().plusDays(1) + "-1900";
		// A non-null body means the stub accepted the booking.
		assertNotNull(ApiClient.get(TestSupport.app()).createAppointment(slot, 1, 1, null, null, null, null, new JsonObject()).execute().body());
	}

	/** ActivityMain on a device that is in Brooklyn, where the stub's mikvahs are. */
	private static ActivityMain startMain() {
		MyApp app = TestSupport.app();
		// Granted before the activity starts, so it has location access from the start.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = TestSupport.brooklyn(LocationManager.GPS_PROVIDER);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Set before the start, so a last-known position is there as soon as the activity asks for
		// one.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		// Sent after the start, so listeners the activity registered while starting receive the
		// Brooklyn update.
		locations.simulateLocation(location);
		return activity;
	}

	private void awaitRows(Class<?> type, int count) throws InterruptedException {
		TestSupport.await(() -> rows(activity, type) == count);
		// Lays out after the wait so that view holders exist for the rows the caller reads next.
		layout(activity);
	}

	private String firstTitle() {
		layout(activity);
		// Takes the first view with id tvTitle that find reaches in the list.
		TextView title = (TextView) find(list(activity), v -> v.getId() == R.id.tvTitle);
		// Null when no row has a title yet.
		return title == null ? null : title.getText().toString();
	}

	private View shown(String text) {
		layout(activity);
		// Searches the whole window, so toolbar and header texts count too.
		return text(activity.getWindow().getDecorView(), text);
	}
}
