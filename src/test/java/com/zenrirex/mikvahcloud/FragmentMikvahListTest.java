/*
 * Pushes FragmentMikvahList, with Borough Park coordinates under the keys latitude and longitude,
 * onto ActivityMain's current fragment, then checks its paging against the server stub. The first
 * page gives ten rows and the second brings twelve. The same book button is then tapped once as a
 * guest and once after logging in.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.layout;
import static com.zenrirex.mikvahcloud.TestSupport.rows;
import static com.zenrirex.mikvahcloud.TestSupport.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrirex.mikvahcloud.flex.FlexItemMikvah;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The paged mikvah list by coordinates, pushed with its arguments as nothing in the
 * app does yet, against the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMikvahListTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void listsMikvahsNearTheCoordinatesPagedAndBookingNeedsLogin() throws Exception {
		TestSupport.startServer();
		// No location is set up here; the screen under test works only from the coordinates in its
		// arguments.
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		Bundle args = new Bundle();
		args.putDouble("latitude", 40.634);
		args.putDouble("longitude", -73.993);
		FragmentMikvahList screen = new FragmentMikvahList();
		screen.setArguments(args);
		// Pushed on whatever fragment is current, which is home right after the start.
		activity.getCurrentFragment().pushFragment(screen);
		TestSupport.await(() -> rows(activity, FlexItemMikvah.class) == 10);
		layout(activity);
		// Searches the pushed screen's own view, so home's list cannot answer.
		assertEquals("Borough Park Mikvah", ((TextView) find(screen.getView(), v -> v.getId() == R.id.tvTitle)).getText().toString());
		scrollToEnd(activity);
		TestSupport.await(() -> rows(activity, FlexItemMikvah.class) == 12);

		// a guest is sent to log in; a logged-in user books
		View book = find(screen.getView(), v -> v.getId() == R.id.btnBookNow);
		click(book);
		// Without a login, the tap starts ActivityLogin instead of opening the booking screen.
		assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestSupport.logIn();
		// The same view is tapped again, and the login is checked at tap time, so the second tap
		// opens the booking screen.
		click(book);
		assertTrue(activity.getCurrentFragment() instanceof FragmentBookAppointment);
	}
}
