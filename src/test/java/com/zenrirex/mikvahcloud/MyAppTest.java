package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AuthEvents;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * MyApp's login state in its prefs, and the loginChanged event that the home screen refreshes on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void loginAndLogoutChangeThePrefsAndRefreshHome() throws Exception {
		TestSupport.startServer();
		MyApp app = TestSupport.app();
		TestObserver<Boolean> events = AuthEvents.loginChanged.test();
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		String uniqueId = app.getUniqueId();

		// logged in: home refreshes on the event and lists the user's appointment
		TestSupport.logIn();
		assertTrue(app.isLoggedIn());
		TestSupport.await(() -> rows(activity, FlexItemAppointment.class) > 0);

		// logged out: the token is cleared, express check-in is back at its default, the device id stays
		app.getPrefs().expressCheckIn.set(false);
		app.logout();
		assertFalse(app.isLoggedIn());
		assertTrue(app.getPrefs().expressCheckIn.get());
		assertEquals(uniqueId, app.new Prefs(app).uniqueId.get());
		TestSupport.settle();
		assertEquals(0, rows(activity, FlexItemAppointment.class));
		events.assertValues(true, false);
		events.dispose();
	}
}
