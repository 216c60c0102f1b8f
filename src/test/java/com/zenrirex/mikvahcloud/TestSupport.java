package com.zenrirex.mikvahcloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import api.ApiClient;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import model.LoginResponse;
import stub.ServerStub;

/**
 * What the Robolectric tests share: the server stub on loopback (back at its seed data for each
 * test), a logged-in session, waiting for the app's server calls, which answer on the main
 * looper, the activities a test starts (closed after it), and looking up and tapping views.
 */
public final class TestSupport {
	public static final String EMAIL = "sarah@example.com";
	public static final String PASSWORD = "shalom123";

	private static final List<ActivityController<?>> started = new ArrayList<>();

	private TestSupport() {
	}

	public static void startServer() throws Exception {
		ServerStub.start();
		ServerStub.reset();
	}

	public static MyApp app() {
		return ApplicationProvider.getApplicationContext();
	}

	/** Logs the seed user in through the server, as ActivityLogin does. */
	public static void logIn() throws Exception {
		MyApp app = app();
		LoginResponse response = ApiClient.get(app).login(EMAIL, PASSWORD, app.getUniqueId(), "test", "test", "35").execute().body();
		app.saveToken(response);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the app's outstanding server calls answer. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity created, started and resumed; close() ends it. */
	public static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Destroys the activities start() made (a test's @After): one left alive would still hear the
	 * static login events of the next test.
	 */
	public static void close() {
		for (ActivityController<?> controller : started) {
			controller.close();
		}
		started.clear();
	}

	/** The next activity this one starts, once it has. */
	public static Intent awaitStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A fix from this provider in Brooklyn, where the server stub's mikvahs are. */
	public static Location brooklyn(String provider) {
		Location location = new Location(provider);
		location.setLatitude(40.67);
		location.setLongitude(-73.94);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Taps the view (its click listener takes it, or it is a switch), then lets the app answer; the
	 * main looper's run also re-arms ButterKnife's click guard, which drops every click until then.
	 */
	public static void click(View view) throws InterruptedException {
		assertTrue(view.performClick() || view instanceof CompoundButton);
		settle();
	}

	/** Taps the row, button or switch that shows this text. */
	public static void click(View root, String label) throws InterruptedException {
		View view = text(root, label);
		assertNotNull(label, view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		click(view);
	}

	/** Picks the item of the popup menu on screen. */
	public static void pick(int item) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/** What the swipe-down gesture does: the spinner, and the layout's listener; until the spinner stops. */
	public static void pull(SwipeRefreshLayout swipe) throws InterruptedException {
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		await(() -> !swipe.isRefreshing());
	}

	/** The first view of the tree, depth first, that passes the test. */
	public static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text view on screen that shows exactly this text, or null. */
	public static View text(View root, String text) {
		return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
	}

	/** Lays the activity's window out at 480 x 800, so that lists make their rows. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The text of the snackbar on screen; it is then let time out. */
	public static String snackbar(Activity activity) throws InterruptedException {
		Predicate<View> bar = v -> v.getId() == com.google.android.material.R.id.snackbar_text && v.isShown();
		await(() -> find(activity.getWindow().getDecorView(), bar) != null);
		String text = ((TextView) find(activity.getWindow().getDecorView(), bar)).getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return text;
	}

	/** The dialog shown under this tag, once its view is made. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T dialog(FragmentManager manager, String tag) throws InterruptedException {
		await(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
		return (T) manager.findFragmentByTag(tag);
	}

	/** The list of the screen on top. */
	public static RecyclerView list(ActivityMain activity) {
		View screen = activity.getCurrentFragment().getView();
		return screen == null ? null : screen.findViewById(R.id.recyclerView);
	}

	/** The items of the list on screen; none while it has no adapter. */
	public static List<?> items(ActivityMain activity) {
		RecyclerView list = list(activity);
		return list != null && list.getAdapter() instanceof FlexibleAdapter
				? ((FlexibleAdapter<?>) list.getAdapter()).getCurrentItems() : Collections.emptyList();
	}

	/** How many rows of this type the list on screen holds. */
	public static long rows(ActivityMain activity, Class<?> type) {
		return items(activity).stream().filter(type::isInstance).count();
	}

	/** Scrolls the list on screen to its end, where the next page is asked for. */
	public static void scrollToEnd(ActivityMain activity) {
		RecyclerView list = list(activity);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		layout(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
