/*
 * Starts ActivityMain through TestSupport and drives its screen stack with pushFragment,
 * onBackPressed, the toolbar's home item and resetHomeFragment. After each step it idles the main
 * looper, so fragment transactions finish before the assertions. One test registers an
 * ActivityModule that consumes only the first Back it is asked about, to show the order in which
 * Back is offered. Another test hands a result bundle from the edit screen back to the settings
 * screen. TestSupport.close runs after every test.
 */
package framework;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.FragmentEditAccount;
import com.zenrirex.mikvahcloud.FragmentHome;
import com.zenrirex.mikvahcloud.FragmentSettings;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import json.Bundles;
import model.Account;

/**
 * ModuleActivity's back stack and Back routing, and ManagedFragment's setResult, through
 * ActivityMain and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleActivityTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	/**
	 * Robolectric posts fragment commits to the main looper, so assertions on the current fragment
	 * must come after this idle.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pushes an edit screen for a fresh account on top of the current screen and checks that it
	 * became current. The tests use it to get a stack two deep.
	 */
	private static void pushEditScreen(ActivityMain activity) {
		Account account = new Account();
		account.name = "Sarah";
		activity.getCurrentFragment().pushFragment(FragmentEditAccount.newInstance(account));
		idle();
		assertTrue(activity.getCurrentFragment() instanceof FragmentEditAccount);
	}

	@Test
	public void pushedScreenGoesBackToTheSameScreenBelow() {
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
		// The home view is kept so that going back can be checked to reuse that same view instead
		// of a new one.
		View homeView = home.getView();

		pushEditScreen(activity);
		assertSame(home, activity.getPreviousFragment());
		activity.onBackPressed();
		idle();
		assertSame(home, activity.getCurrentFragment());
		assertSame(homeView, home.getView());

		// while the loading overlay shows, Back does nothing; the toolbar's up arrow acts as Back
		pushEditScreen(activity);
		activity.showLoading();
		activity.onBackPressed();
		idle();
		assertTrue(activity.getCurrentFragment() instanceof FragmentEditAccount);
		activity.hideLoading();
		// Once loading is hidden, the home item is handled (true), and the pop completes on the
		// next idle.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		idle();
		assertSame(home, activity.getCurrentFragment());

		// replacing clears the stack: the new home is the only screen
		pushEditScreen(activity);
		activity.resetHomeFragment();
		idle();
		assertTrue(activity.getCurrentFragment() instanceof FragmentHome);
		assertNotSame(home, activity.getCurrentFragment());
		// After the reset the fragment manager has no back stack entries, so Back has nothing to
		// pop and finishes the activity.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(activity.getPreviousFragment());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksTheScreenThenTheModulesThenFinishes() throws Exception {
		TestSupport.startServer();
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
		// A one-element array lets the anonymous module count its calls. It returns true only when
		// the count was 0 before the increment, so it consumes exactly one press.
		int[] asked = {0};
		// The module is not stored anywhere, so the test relies on the activity it was given
		// reaching it.
		new ActivityModule(activity) {
			@Override
			public boolean onBackPressed() {
				return asked[0]++ == 0;
			}
		};

		// a place search is open: Back clears it, and the modules are not asked
		home.onPlaceSelected(new Place(new LatLng(40.67, -73.94)));
		TestSupport.settle();
		activity.onBackPressed();
		assertEquals(0, asked[0]);
		assertFalse(activity.isFinishing());

		// the module consumes the next press, and lets the one after through
		activity.onBackPressed();
		assertEquals(1, asked[0]);
		assertFalse(activity.isFinishing());
		// On this press the count is 1 before the increment, so the module returns false and the
		// activity finishes.
		activity.onBackPressed();
		assertEquals(2, asked[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editedAccountIsHandedBackToSettings() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
		String label = activity.getString(com.zenrirex.mikvahcloud.R.string.edit);
		// Waits until the edit label shows in the settings view before casting the screen and
		// clicking the label.
		TestSupport.await(() -> text(activity.getCurrentFragment().getView(), label) != null);
		FragmentSettings settings = (FragmentSettings) activity.getCurrentFragment();
		click(settings.getView(), label);

		// the edit screen hands back an account that the server does not have
		FragmentEditAccount edit = (FragmentEditAccount) activity.getCurrentFragment();
		// The edit screen's account argument is read as JSON through Bundles, renamed, and written
		// into a result bundle under the same key.
		Account edited = Bundles.read(Account.class, edit.getArguments().getString("account"));
		edited.name = "Sarah Levi";
		Bundle result = new Bundle();
		result.putString("account", Bundles.write(edited));
		// setResult must pop back to the same settings instance. After settling, settings shows
		// the new name, which can only have come from the result.
		edit.setResult(result);
		idle();
		assertSame(settings, activity.getCurrentFragment());
		TestSupport.settle();
		assertNotNull(text(settings.getView(), "Sarah Levi"));
	}
}
