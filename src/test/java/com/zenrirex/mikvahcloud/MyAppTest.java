package com.zenrirex.mikvahcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.AuthEvents;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * MyApp's login state in its prefs, and the loginChanged event that the home screen refreshes on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@Test
	public void loginAndLogoutChangeThePrefsAndRefreshHome() throws Exception {
		TestSupport.startServer();
		MyApp app = TestSupport.app();
		TestObserver<Boolean> events = AuthEvents.loginChanged.test();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		String uniqueId = app.getUniqueId();

		// logged in: home refreshes on the event and lists the user's appointment
		TestSupport.logIn();
		assertTrue(app.isLoggedIn());
		TestSupport.await(() -> listsAppointments(list));

		// logged out: the token is cleared, express check-in is back at its default, the device id stays
		app.getPrefs().expressCheckIn.set(false);
		app.logout();
		assertFalse(app.isLoggedIn());
		assertTrue(app.getPrefs().expressCheckIn.get());
		assertEquals(uniqueId, app.new Prefs(app).uniqueId.get());
		TestSupport.settle();
		assertFalse(listsAppointments(list));
		events.assertValues(true, false);
		events.dispose();
	}

	private static boolean listsAppointments(RecyclerView list) {
		return list.getAdapter() instanceof FlexibleAdapter
				&& ((FlexibleAdapter<?>) list.getAdapter()).getCurrentItems().stream().anyMatch(item -> item instanceof FlexItemAppointment);
	}
}
