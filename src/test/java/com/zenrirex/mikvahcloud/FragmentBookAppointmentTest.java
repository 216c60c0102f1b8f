/*
 * Drives the paged booking wizard, FragmentBookAppointment, inside ActivityMain. The wizard is
 * opened from FragmentHome for the first mikvah the server stub returns, and the user is logged in
 * before each test. Tests tap calendar days, list rows and the Next, Prev and Book buttons,
 * waiting wherever an answer comes from the server, and then read the appointments back through
 * the same ApiService. choose walks through date, service and time and stops on the page of type
 * 6. currentPage finds the visible page by the type on its PageBase tag, clickItem waits for a
 * row's text before tapping it, and awaitBooked waits for the home screen before counting
 * appointments. The stub starts with one appointment, so a first booking makes two.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.dialog;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.layout;
import static com.zenrirex.mikvahcloud.TestSupport.list;
import static com.zenrirex.mikvahcloud.TestSupport.pick;
import static com.zenrirex.mikvahcloud.TestSupport.rows;
import static com.zenrirex.mikvahcloud.TestSupport.snackbar;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import api.ApiClient;
import api.ApiService;
import model.Appointment;
import model.Mikvah;
import model.PaymentCard;

/**
 * Booking and rescheduling through the real FragmentBookAppointment in
 * ActivityMain, pushed from FragmentHome as the app does, against the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBookAppointmentTest {
	private ActivityMain activity;
	/**
	 * The client the app itself uses, here for reading server state and seeding it directly.
	 */
	private ApiService api;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		api = ApiClient.get(TestSupport.app());
		// The activity is started after logIn so that the home screen loads as a logged-in user.
		activity = TestSupport.start(ActivityMain.class);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void bookFreeServiceUnlockingPagesStepByStep() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		// Date, Service, Time, Products, Donation, Other, Payment Method, Summary; only Date is open
		assertEquals(8, book.tabLayout.getTabCount());
		// Next stays off until the current page has a choice.
		assertFalse(book.btnNext.isEnabled());

		View serviceTab = book.tabLayout.getTabAt(1).view;
		touch(serviceTab);
		// The Service tab is still locked, so the pager stays on page 0.
		assertEquals(0, book.viewPager.getCurrentItem());

		// Picking a date turns on Next and unlocks the Service tab.
		pickDate(book, 1);
		assertTrue(book.btnNext.isEnabled());
		touch(serviceTab);
		assertEquals(1, book.viewPager.getCurrentItem());
		// On the Service page, Next is off again until a service is chosen.
		assertFalse(book.btnNext.isEnabled());
		clickItem(book, "Immersion ($0)");
		assertTrue(book.btnNext.isEnabled());
		click(book.btnNext);
		// the time list waits for the server; full 8:00 PM is left out
		clickItem(book, "7:00 PM");
		assertNull(text(book.viewPager, "8:00 PM"));
		// Five Nexts pass Time, Products, Donation, Other and Payment Method, ending on Summary at
		// index 7. The free service is booked without a payment choice.
		for (int i = 0; i < 5; i++) {
			click(book.btnNext);
		}
		assertEquals(7, book.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, book.btnBookAppointment.getVisibility());
		assertEquals("Book Appointment - $0.00", book.btnBookAppointment.getText().toString());

		click(book.btnBookAppointment);
		Appointment booked = awaitBooked(2);
		assertEquals("Immersion", booked.serviceName);
		// 7:00 PM appears in startTime as T19:00 on the date that was picked.
		assertTrue(booked.startTime.startsWith(day(1) + "T19:00"));
		assertNull(booked.paymentCardId);
		homeListsAppointments(2);
	}

	@Test
	public void paidServiceWithTheSavedCardAndThenInPerson() throws Exception {
		// The stub's first saved card, read before booking so it can be compared with the card the
		// booking carries.
		String savedCard = api.getPaymentCards().execute().body().get(0).id;
		FragmentBookAppointment book = openForMikvah();
		// choose stops on the page of type 6, where the cards are listed.
		choose(book, 1, "Immersion with bath preparation ($25)", "7:00 PM");
		clickItem(book, "Visa ending in 1111");
		click(book.btnNext);
		assertNotNull(text(book.viewPager, "Visa ending in 1111"));
		assertEquals("Book Appointment - $25.00", book.btnBookAppointment.getText().toString());
		click(book.btnBookAppointment);
		Appointment byCard = awaitBooked(2);
		assertEquals(savedCard, byCard.paymentCardId);
		// The card booking has no confirmation text, while the in-person booking below does.
		assertNull(byCard.confirmationText);

		// The second booking opens a new wizard from the home screen that the first booking
		// returned to.
		book = openForMikvah();
		choose(book, 2, "Immersion with bath preparation ($25)", "7:00 PM");
		clickItem(book, "Pay in person");
		// The in-person row shows its own checkmark view when chosen.
		assertEquals(View.VISIBLE, currentPage(book).findViewById(R.id.pay_in_person_iv_checkmark).getVisibility());
		click(book.btnNext);
		assertNotNull(text(book.viewPager, "Pay in person (Cash or check at the desk)"));
		click(book.btnBookAppointment);
		// Three appointments: the seed, the card booking and this one.
		Appointment inPerson = awaitBooked(3);
		assertNull(inPerson.paymentCardId);
		assertEquals("Please pay at the mikvah.", inPerson.confirmationText);
	}

	@Test
	public void addNewCardOpensTheCardDialogAndBooksWithTheNewCard() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		choose(book, 1, "Immersion with bath preparation ($25)", "8:30 PM");
		clickItem(book, "Add another card");
		click(book.btnNext);
		// Booking with Add another card opens DialogPaymentAdd instead of booking at once, and
		// saving the card in the dialog completes the booking.
		click(book.btnBookAppointment);

		DialogPaymentAdd dialog = dialog(activity.getSupportFragmentManager(), "DialogPaymentAdd");
		dialog.cardForm.getCardEditText().setText("5555555555554444");
		dialog.cardForm.getExpirationDateEditText().setText("1230");
		dialog.cardForm.getCvvEditText().setText("123");
		click(dialog.btnSave);

		List<PaymentCard> cards = api.getPaymentCards().execute().body();
		// The new card is listed after the saved one, and its last4 comes from the entered number.
		assertEquals(2, cards.size());
		assertEquals("4444", cards.get(1).last4);
		assertEquals(cards.get(1).id, awaitBooked(2).paymentCardId);
	}

	@Test
	public void submitChecksDateServiceTimeThenPaymentAndBooksNothing() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		choose(book, 1, "Immersion with bath preparation ($25)", "7:00 PM");
		clickToLastPage(book);
		click(book.btnBookAppointment);
		// The checks run at submit, and with no payment chosen nothing is booked.
		assertEquals("Please select a payment method.", snackbar(activity));

		// another date loads other times, so the chosen one is gone
		clickItem(book, "Date");
		pickDate(book, 2);
		clickToLastPage(book);
		click(book.btnBookAppointment);
		assertEquals("Please select a time.", snackbar(activity));

		// a date or service can't be unpicked on screen: cleared in the view model
		FragmentBookAppointment.BookingViewModel choices = ViewModelProviders.of(book).get(FragmentBookAppointment.BookingViewModel.class);
		// Clearing the service in the view model makes the service check fail. It runs before the
		// time check, even though the time is also unset now.
		choices.selectedService.setValue(null);
		click(book.btnBookAppointment);
		assertEquals("Please select a service.", snackbar(activity));
		choices.selectedDate.setValue(null);
		click(book.btnBookAppointment);
		assertEquals("Please select a date.", snackbar(activity));

		// Only the seed appointment exists, and every refusal left the wizard on screen.
		assertEquals(1, api.getAppointments().execute().body().size());
		assertTrue(activity.getCurrentFragment() == book);
	}

	@Test
	public void aDateLeftAndChosenAgainWhileItsTimesLoadKeepsItsOwnTimes() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		pickDate(book, 1);
		click(book.btnNext);
		clickItem(book, "Immersion ($0)");
		click(book.btnNext);
		clickItem(book, "8:30 PM");
		// another date, then the first again, before the other date's times come back
		FragmentBookAppointment.BookingViewModel choices = ViewModelProviders.of(book).get(FragmentBookAppointment.BookingViewModel.class);
		// Setting the date twice in a row requests times for day 2 and then for day 1. After
		// settle, the page must show day 1's times.
		choices.selectedDate.setValue(calendarDay(2));
		choices.selectedDate.setValue(calendarDay(1));
		TestSupport.settle();
		clickItem(book, "7:00 PM");
		clickToLastPage(book);
		click(book.btnBookAppointment);
		// The booking lands on day 1, not on the date that was passed through in between.
		assertTrue(awaitBooked(2).startTime.startsWith(day(1) + "T19:00"));
	}

	@Test
	public void aTimeThatFillsUpIsRefusedWithTheServersMessage() throws Exception {
		FragmentBookAppointment book = openForMikvah();
		// choose returns the date so that the seeding call books a slot on the same day directly
		// through the API.
		String date = choose(book, 1, "Immersion ($0)", "7:30 PM");
		// someone takes the last place meanwhile
		assertNotNull(api.createAppointment("1-" + date + "-1930", 1, 1, null, null, null, null, new JsonObject()).execute().body());
		clickToLastPage(book);
		click(book.btnBookAppointment);
		assertEquals("This time is full. Please choose another time.", snackbar(activity));
		assertTrue(activity.getCurrentFragment() == book);
		// Two appointments: the seed and the seeded booking. The refused booking added none.
		assertEquals(2, api.getAppointments().execute().body().size());
	}

	@Test
	public void rescheduleUpdatesTheChosenAppointmentWithSamePriceServices() throws Exception {
		// two upcoming appointments at one mikvah; the later one is rescheduled
		Appointment earlier = api.getAppointments().execute().body().get(0);
		// The later appointment is created directly, and a new ActivityMain is started so the home
		// screen lists both.
		Appointment later = api.createAppointment("1-" + day(1) + "-1900", 1, 1, null, null, null, null, new JsonObject()).execute().body();
		activity = TestSupport.start(ActivityMain.class);
		homeListsAppointments(2);
		layout(activity);
		RecyclerView rows = list(activity);
		// The last row on the list belongs to the later appointment. Its more button opens a menu,
		// and pick(1) takes the entry that opens the wizard in reschedule mode.
		click(find(rows.getChildAt(rows.getChildCount() - 1), v -> v.getId() == R.id.btnMore));
		pick(1);
		FragmentBookAppointment book = awaitPager();

		// Date, Service, Time, Summary, starting on Summary with the booked date and service
		assertEquals(4, book.tabLayout.getTabCount());
		assertEquals(3, book.viewPager.getCurrentItem());
		assertEquals("Update Appointment", book.btnBookAppointment.getText().toString());

		// Only services at the booked service's price are offered, so the $25 service is left out.
		clickItem(book, "Service");
		assertNotNull(text(currentPage(book), "Immersion ($0)"));
		assertNull(text(currentPage(book), "Immersion with bath preparation ($25)"));
		// Back to the Date page, and after the new date two Nexts pass through Service to Time.
		click(book.btnPrev);
		pickDate(book, 2);
		click(book.btnNext);
		click(book.btnNext);
		clickItem(book, "8:30 PM");
		click(book.btnNext);
		click(book.btnBookAppointment);

		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentHome);
		// Only the later appointment moved. The earlier one keeps its start time, and the count
		// stays at two.
		List<Appointment> all = api.getAppointments().execute().body();
		assertEquals(2, all.size());
		assertEquals(earlier.startTime, all.get(0).startTime);
		assertEquals(later.id, all.get(1).id);
		assertTrue(all.get(1).startTime, all.get(1).startTime.startsWith(day(2) + "T20:30"));
		homeListsAppointments(2);
	}

	/** Date, service and time, each on its page with Next; returns the date, yyyy-MM-dd. */
	private String choose(FragmentBookAppointment book, int dayOffset, String service, String time) throws Exception {
		pickDate(book, dayOffset);
		click(book.btnNext);
		clickItem(book, service);
		click(book.btnNext);
		clickItem(book, time);
		// Steps forward until the current page's type is 6, the payment page, passing any pages in
		// between.
		while (((PageBase) currentPage(book).getTag()).pageInfo.type != 6) {
			click(book.btnNext);
		}
		// day returns an ISO yyyy-MM-dd string, which matches the start of the server's startTime
		// values.
		return day(dayOffset);
	}

	private void clickToLastPage(FragmentBookAppointment book) throws InterruptedException {
		// Stops once Next is no longer visible, which happens on the last page.
		while (book.btnNext.getVisibility() == View.VISIBLE) {
			click(book.btnNext);
		}
	}

	private FragmentBookAppointment openForMikvah() throws Exception {
		FragmentHome home = (FragmentHome) activity.getCurrentFragment();
		// Runs the same geolocation search through the API and passes its first result to
		// onBookClick directly, with a null view.
		Mikvah mikvah = api.searchMikvahs("geolocation", "40.67,-73.94", 10, 1).execute().body().get(0);
		home.onBookClick(null, mikvah);
		return awaitPager();
	}

	private FragmentBookAppointment awaitPager() throws InterruptedException {
		// Waits for both the fragment and its pager's adapter, because the pages are set up after
		// the fragment is shown.
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentBookAppointment
				&& ((FragmentBookAppointment) activity.getCurrentFragment()).viewPager.getAdapter() != null);
		layout(activity);
		return (FragmentBookAppointment) activity.getCurrentFragment();
	}

	/** Back on a new home screen, with this many appointments on the server; the latest one. */
	private Appointment awaitBooked(int count) throws Exception {
		// The server list is read only after booking has returned to FragmentHome. The method
		// returns the last appointment in that list.
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentHome);
		List<Appointment> all = api.getAppointments().execute().body();
		assertEquals(count, all.size());
		return all.get(count - 1);
	}

	private void homeListsAppointments(int count) throws InterruptedException {
		// Waits because the appointment rows load from the server.
		TestSupport.await(() -> rows(activity, FlexItemAppointment.class) == count);
	}

	private static String day(int offset) {
		// An ISO date for today plus the offset, using the device's default time zone.
		return LocalDate.now().plusDays(offset).toString();
	}

	/** Taps the day, offset days from today, on the Date page's calendar. */
	private void pickDate(FragmentBookAppointment book, int offset) throws Exception {
		CalendarDay day = calendarDay(offset);
		// the calendar's day views are its own package's; each knows its day
		View dayView = find(book.viewPager, view -> view.getClass().getSimpleName().equals("DayView")
				&& day.equals(ReflectionHelpers.callInstanceMethod(view, "getDate")));
		assertNotNull("no day " + day, dayView);
		click(dayView);
	}

	private static CalendarDay calendarDay(int offset) {
		// Calendar.add rolls over into the next month or year when needed, so the offset works
		// near the end of a month.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return CalendarDay.from(calendar);
	}

	/** Taps the row showing this text on the current page, once the page shows it. */
	private void clickItem(FragmentBookAppointment book, String text) throws InterruptedException {
		// Lays out on each poll, because the page's rows appear only after a layout pass.
		TestSupport.await(() -> {
			layout(activity);
			return text(currentPage(book), text) != null;
		});
		TestSupport.click(currentPage(book), text);
		layout(activity);
	}

	private static View currentPage(FragmentBookAppointment book) {
		// Takes the page type at the pager's current index. The page view is then matched by its
		// PageBase tag rather than by child index, since the pager holds more than one page.
		int type = ((FragmentBookAppointment.PageAdapter) book.viewPager.getAdapter()).pages.get(book.viewPager.getCurrentItem()).type;
		return find(book.viewPager, page -> page.getTag() instanceof PageBase && ((PageBase) page.getTag()).pageInfo.type == type);
	}

	/** A tap, then the screen laid out for the next lookup. */
	private void click(View view) throws InterruptedException {
		TestSupport.click(view);
		layout(activity);
	}

	private void touch(View view) throws InterruptedException {
		// A down event and an up event at (1,1), 10 ms apart, make a tap that the tab view handles
		// like a finger press. settle then lets the pager react.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.settle();
	}
}
