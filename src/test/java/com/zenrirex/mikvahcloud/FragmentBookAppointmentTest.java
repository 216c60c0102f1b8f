package com.zenrirex.mikvahcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import api.ApiClient;
import api.ApiService;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import model.Appointment;
import model.Mikvah;

/**
 * Booking (GUIDE 1, job 9) and reschedule (job 8) through the real FragmentBookAppointment in
 * ActivityMain, pushed from FragmentHome as the app does, against the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBookAppointmentTest {
	private ActivityMain activity;
	private ApiService api;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		api = ApiClient.get(TestSupport.app());
		activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	@Test
	public void bookFreeServiceUnlockingPagesStepByStep() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		// Date, Service, Time, Products, Donation, Other, Payment Method, Summary; only Date is open
		assertEquals(8, book.tabLayout.getTabCount());
		assertFalse(book.btnNext.isEnabled());

		pickDate(book, 1);
		assertTrue(book.btnNext.isEnabled());
		click(book.btnNext);
		assertFalse(book.btnNext.isEnabled());
		clickItem(book, "Immersion ($0)");
		assertTrue(book.btnNext.isEnabled());
		click(book.btnNext);
		// the time list waits for the server; full 8:00 PM is left out
		clickItem(book, "7:00 PM");
		assertFalse(shownText(book.viewPager, "8:00 PM"));
		for (int i = 0; i < 5; i++) {
			click(book.btnNext);
		}
		assertEquals(7, book.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, book.btnBookAppointment.getVisibility());
		assertEquals("Book Appointment - $0.00", book.btnBookAppointment.getText().toString());

		click(book.btnBookAppointment);
		Appointment booked = awaitNewAppointment();
		assertEquals("Immersion", booked.serviceName);
		assertNull(booked.paymentCardId);
		assertTrue(homeListsAppointments(2));
	}

	private FragmentBookAppointment openForMikvah() throws Exception {
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
		Mikvah mikvah = api.searchMikvahs("geolocation", "40.67,-73.94", 10, 1).execute().body().get(0);
		home.onBookClick(null, mikvah);
		return awaitPager();
	}

	private FragmentBookAppointment awaitPager() throws InterruptedException {
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentBookAppointment
				&& ((FragmentBookAppointment) activity.getCurrentFragment()).viewPager.getAdapter() != null);
		layout();
		return (FragmentBookAppointment) activity.getCurrentFragment();
	}

	private Appointment awaitNewAppointment() throws Exception {
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentHome);
		List<Appointment> all = api.getAppointments().execute().body();
		assertEquals(2, all.size());
		return all.get(1);
	}

	private boolean homeListsAppointments(int count) throws InterruptedException {
		TestSupport.await(() -> {
			RecyclerView list = activity.findViewById(R.id.recyclerView);
			return list != null && list.getAdapter() instanceof FlexibleAdapter
					&& ((FlexibleAdapter<?>) list.getAdapter()).getCurrentItems().stream().filter(item -> item instanceof FlexItemAppointment).count() == count;
		});
		return true;
	}

	/** Taps the day, offset days from today, on the Date page's calendar. */
	private void pickDate(FragmentBookAppointment book, int offset) throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		CalendarDay day = CalendarDay.from(calendar);
		View dayView = find(book.viewPager, view -> {
			if (!view.getClass().getSimpleName().equals("DayView")) {
				return false;
			}
			try {
				java.lang.reflect.Method getDate = view.getClass().getDeclaredMethod("getDate");
				getDate.setAccessible(true);
				return day.equals(getDate.invoke(view));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		assertNotNull("no day " + day, dayView);
		click(dayView);
	}

	/** Taps the row showing this text on the current page, once the page shows it. */
	private void clickItem(FragmentBookAppointment book, String text) throws InterruptedException {
		TestSupport.await(() -> {
			layout();
			return shownText(currentPage(book), text);
		});
		View view = find(currentPage(book), v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		click(view);
	}

	private static View currentPage(FragmentBookAppointment book) {
		int current = book.viewPager.getCurrentItem();
		for (int i = 0; i < book.viewPager.getChildCount(); i++) {
			View page = book.viewPager.getChildAt(i);
			if (((PageBase) page.getTag()).pageInfo.type == ((FragmentBookAppointment.PageAdapter) book.viewPager.getAdapter()).pages.get(current).type) {
				return page;
			}
		}
		throw new AssertionError("no page " + current);
	}

	private void click(View view) throws InterruptedException {
		assertTrue(view.performClick());
		TestSupport.settle();
		layout();
	}

	private void layout() {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static boolean shownText(View root, String text) {
		return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) != null;
	}

	private static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
