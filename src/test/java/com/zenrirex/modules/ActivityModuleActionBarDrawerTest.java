/*
 * Builds a bare ModuleActivity that hangs the action bar drawer module on its own DrawerLayout.
 * Back is then pressed with the drawer open and with it closed. Only the module's handling of Back
 * is checked: with the drawer open it must keep the activity alive, and with it closed the
 * activity must finish.
 */
package com.zenrirex.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenrirex.mikvahcloud.TestSupport;

import framework.ModuleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleActionBarDrawerTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	/**
	 * The first child fills the layout as content; the second, 200 px wide with START gravity, is
	 * the drawer.
	 */
	public static class DrawerActivity extends ModuleActivity {
		DrawerLayout drawerLayout;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			drawerLayout = new DrawerLayout(this);
			drawerLayout.addView(new View(this), new DrawerLayout.LayoutParams(-1, -1));
			drawerLayout.addView(new View(this), new DrawerLayout.LayoutParams(200, -1, Gravity.START));
			setContentView(drawerLayout);
			// The module is kept in no field; the test expects it to act on Back through the
			// activity and layout it is given.
			new ActivityModuleActionBarDrawer(this, drawerLayout, android.R.string.untitled);
		}

		@Override
		public String getScreenName() {
			return "drawer";
		}
	}

	@Test
	public void backClosesAnOpenDrawerFirst() {
		DrawerActivity activity = TestSupport.start(DrawerActivity.class);
		// Opened without animation, so the drawer counts as open at once.
		activity.drawerLayout.openDrawer(Gravity.START, false);

		// The drawer module consumes Back while a drawer is open (it starts closing it).
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// Closed at once as well, so this Back press is expected to finish the activity.
		activity.drawerLayout.closeDrawer(Gravity.START, false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
