package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.FragmentEditAccount;
import com.zenrirex.mikvahcloud.FragmentHome;
import com.zenrirex.mikvahcloud.FragmentSettings;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pushEditScreen(ActivityMain activity) {
		Account account = new Account();
		account.name = "Sarah";
		activity.getCurrentFragment().pushFragment(FragmentEditAccount.newInstance(account));
		idle();
		assertTrue(activity.getCurrentFragment() instanceof FragmentEditAccount);
	}

	@Test
	public void pushedScreenGoesBackToTheSameScreenBelow() {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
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
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		idle();
		assertSame(home, activity.getCurrentFragment());

		// replacing clears the stack: the new home is the only screen
		pushEditScreen(activity);
		activity.resetHomeFragment();
		idle();
		assertTrue(activity.getCurrentFragment() instanceof FragmentHome);
		assertNotSame(home, activity.getCurrentFragment());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(activity.getPreviousFragment());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksTheScreenThenTheModulesThenFinishes() throws Exception {
		TestSupport.startServer();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
		int[] asked = {0};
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
		activity.onBackPressed();
		assertEquals(2, asked[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editedAccountIsHandedBackToSettings() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
		TestSupport.await(() -> find(activity.getCurrentFragment().getView(), activity.getString(com.zenrirex.mikvahcloud.R.string.edit)) != null);
		FragmentSettings settings = (FragmentSettings) activity.getCurrentFragment();
		find(settings.getView(), activity.getString(com.zenrirex.mikvahcloud.R.string.edit)).performClick();
		idle();

		// the edit screen hands back an account that the server does not have
		FragmentEditAccount edit = (FragmentEditAccount) activity.getCurrentFragment();
		Account edited = Bundles.read(Account.class, edit.getArguments().getString("account"));
		edited.name = "Sarah Levi";
		Bundle result = new Bundle();
		result.putString("account", Bundles.write(edited));
		edit.setResult(result);
		idle();
		assertSame(settings, activity.getCurrentFragment());
		TestSupport.settle();
		assertTrue(find(settings.getView(), "Sarah Levi") != null);
	}

	private static TextView find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
