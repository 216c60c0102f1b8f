/*
 * Inflates and binds single list rows outside any list, using a bare FlexibleAdapter and a plain
 * activity. It checks what each row shows for a given appointment, mikvah, card or loading state.
 * Every test goes through bind(), which inflates the item's layout, makes its holder and binds it
 * at position 0 with no payloads, so each check sees a full bind. Row actions land in the
 * recording listener's calls list, or in a test's own list. Popup menus and dialogs are reached
 * through the Robolectric shadows' latest instance.
 */
package com.zenrirex.mikvahcloud.flex;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrirex.mikvahcloud.R;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import model.Appointment;
import model.Mikvah;
import model.PaymentCard;

/**
 * The rows of the home, mikvah and card lists: what each shows by the rules of its bind, and the
 * actions it hands to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexItemsTest {
	/**
	 * Each listener action adds one "name id" entry, so a test can compare the whole sequence of
	 * calls at once.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Built with no items; the rows only need it as the adapter their holders and binds refer to.
	 */
	private final FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(null);
	private AppCompatActivity activity;

	private final FlexItemAppointment.Listener appointments = new FlexItemAppointment.Listener() {
		public void onCheckIn(FlexItemAppointment.Holder holder, Appointment appointment) {
			calls.add("checkIn " + appointment.id);
		}

		public void onInfoConfirmed(Appointment appointment) {
			calls.add("info " + appointment.id);
		}

		public void onReschedule(Appointment appointment) {
			calls.add("reschedule " + appointment.id);
		}

		public void onCancel(Appointment appointment) {
			calls.add("cancel " + appointment.id);
		}
	};

	/**
	 * Started fresh for each test, so rows inflate with an activity theme and their popups and
	 * dialogs have a window.
	 */
	@Before
	public void setUp() {
		activity = TestSupport.start(AppCompatActivity.class);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void appointmentRowOffersCheckInOnlyInTheWindowAndShowsCheckedIn() throws Exception {
		// Starts in 30 minutes, which is expected to fall inside the check-in window; no
		// confirmation text is set, so that view stays gone.
		FlexItemAppointment.Holder soon = bind(new FlexItemAppointment(appointment(30), appointments));
		assertEquals(View.VISIBLE, soon.btnCheckIn.getVisibility());
		assertEquals(View.GONE, soon.tvCheckedIn.getVisibility());
		assertEquals(View.GONE, soon.tvConfirmationText.getVisibility());
		click(soon.btnCheckIn);
		assertEquals(List.of("checkIn 7"), calls);

		// 180 minutes ahead is outside the window, so no button; a confirmation text makes its
		// view show.
		Appointment later = appointment(180);
		later.confirmationText = "Please pay at the mikvah.";
		FlexItemAppointment.Holder holder = bind(new FlexItemAppointment(later, appointments));
		assertEquals(View.GONE, holder.btnCheckIn.getVisibility());
		assertEquals(View.VISIBLE, holder.tvConfirmationText.getVisibility());

		// Inside the window, but already checked in by the mikvah: the button hides and the note
		// is appended to the message.
		Appointment remote = appointment(30);
		remote.checkedInRemote = true;
		remote.checkInNote = "Room 2";
		holder = bind(new FlexItemAppointment(remote, appointments));
		assertEquals(View.GONE, holder.btnCheckIn.getVisibility());
		assertEquals("The mikvah has checked you in. Note: Room 2", holder.tvCheckedIn.getText().toString());

		// With checkedIn also true, the row's own checked-in text replaces the mikvah's.
		remote.checkedIn = true;
		holder = bind(new FlexItemAppointment(remote, appointments));
		assertEquals("You are checked in.", holder.tvCheckedIn.getText().toString());
		assertEquals(View.VISIBLE, holder.tvCheckedIn.getVisibility());
	}

	@Test
	public void appointmentMenuOffersWhatIsAllowedAndThePriceDialogConfirms() throws Exception {
		Appointment appointment = appointment(180);
		appointment.canShowPrice = true;
		appointment.feeAmount = "12.50";
		appointment.feeTotal = "12.50";
		FlexItemAppointment.Holder holder = bind(new FlexItemAppointment(appointment, appointments));

		// canEdit is false here, so item 1 is absent and two items remain.
		Menu menu = openMenu(holder.btnMore);
		assertNull(menu.findItem(1));
		assertEquals(2, menu.size());
		// Item 2 opens the price dialog. No tax is set, so the message is expected to show "$0"
		// for it; confirming it is what records "info 7".
		pick(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fee: $12.50\nTax: $0\nTotal: $12.50", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		// A fee of "0" switches the dialog to donation wording; canEdit now adds item 1 to the
		// menu.
		appointment.feeAmount = "0";
		appointment.canEdit = true;
		holder = bind(new FlexItemAppointment(appointment, appointments));
		openMenu(holder.btnMore);
		pick(2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("donation"));
		// Both picks go to the popup opened above, since no other popup has been shown. The second
		// price dialog is never confirmed, so calls hold just the one "info 7".
		pick(1);
		pick(3);
		assertEquals(List.of("info 7", "reschedule 7", "cancel 7"), calls);
	}

	@Test
	public void mikvahAndCardRowsHandTheirOwnItemToTheListener() throws Exception {
		Mikvah mikvah = new Mikvah();
		mikvah.name = "Crown Heights Mikvah";
		mikvah.phone = "(718) 555-0101";
		List<Mikvah> booked = new ArrayList<>();
		FlexItemMikvah.Holder row = bind(new FlexItemMikvah(mikvah, (view, m) -> booked.add(m)));
		assertTrue(row.tvBody.getText().toString().contains("(718) 555-0101"));
		click(row.btnBookNow);
		assertEquals(List.of(mikvah), booked);
		// a row bound again with no listener books nothing
		new FlexItemMikvah(new Mikvah(), null).bindViewHolder(adapter, row, 0, Collections.emptyList());
		assertFalse(row.btnBookNow.hasOnClickListeners());

		PaymentCard card = new PaymentCard();
		card.id = "card_1";
		card.cardType = "cc-visa";
		List<PaymentCard> deleted = new ArrayList<>();
		FlexItemCreditCard.Holder cardRow = bind(new FlexItemCreditCard(card, deleted::add));
		// "cc-visa" maps to the Visa drawable; an unrecognised type such as "cc-other" falls back
		// to the unknown-card icon.
		assertEquals(R.drawable.bt_ic_visa, shadowOf(cardRow.ivCardType.getDrawable()).getCreatedFromResId());
		card.cardType = "cc-other";
		cardRow = bind(new FlexItemCreditCard(card, deleted::add));
		assertEquals(R.drawable.bt_ic_unknown, shadowOf(cardRow.ivCardType.getDrawable()).getCreatedFromResId());
		openMenu(cardRow.itemView.findViewById(R.id.moreButton));
		// Item 1 only asks for confirmation; the card reaches the listener after the positive
		// button.
		pick(1);
		assertTrue(deleted.isEmpty());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(List.of(card), deleted);
	}

	@Test
	public void progressFooterSpinsOnlyWhileMoreCanLoadAndNoRefreshSpins() {
		// The adapter has no endless scroll listener yet, so there is nothing more to load and the
		// spinner stays gone.
		FlexProgressItem.ProgressViewHolder holder = bind(new FlexProgressItem(null));
		assertEquals(View.GONE, holder.progressBar.getVisibility());

		SwipeRefreshLayout refresh = new SwipeRefreshLayout(activity);
		FlexProgressItem footer = new FlexProgressItem(refresh);
		// With this listener set and the footer registered, the footer counts as able to load
		// more.
		adapter.setEndlessScrollListener(new FlexibleAdapter.EndlessScrollListener() {
			public void noMoreLoad(int newItemsSize) {
			}

			public void onLoadMore(int lastPosition, int currentPage) {
			}
		}, footer);
		holder = bind(footer);
		assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
		// The NO_MORE_LOAD payload hides the spinner. A refresh in progress also hides it, and it
		// shows again once refreshing stops.
		footer.bindViewHolder(adapter, holder, 0, List.of(Payload.NO_MORE_LOAD));
		assertEquals(View.GONE, holder.progressBar.getVisibility());
		refresh.setRefreshing(true);
		footer.bindViewHolder(adapter, holder, 0, Collections.emptyList());
		assertEquals(View.GONE, holder.progressBar.getVisibility());
		refresh.setRefreshing(false);
		footer.bindViewHolder(adapter, holder, 0, Collections.emptyList());
		assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
	}

	/**
	 * Inflates against a throwaway FrameLayout so layout params resolve, without attaching the
	 * view to it.
	 */
	private <H extends FlexibleViewHolder> H bind(AbstractFlexibleItem<H> item) {
		View view = LayoutInflater.from(activity).inflate(item.getLayoutRes(), new FrameLayout(activity), false);
		H holder = item.createViewHolder(view, adapter);
		item.bindViewHolder(adapter, holder, 0, Collections.emptyList());
		return holder;
	}

	/**
	 * The click shows the row's popup; the shadow hands back the latest one shown.
	 */
	private static Menu openMenu(View more) throws InterruptedException {
		click(more);
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	/** Appointment 7, starting this many minutes from now, for half an hour. */
	private static Appointment appointment(int minutes) {
		// The pattern writes the offset as "+hh:mm"; Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		Appointment appointment = new Appointment();
		appointment.id = 7;
		// The long literal makes the product long: 180 minutes gives 10,800,000 ms, and the end
		// time is 30 minutes later.
		appointment.startTime = format.format(new Date(System.currentTimeMillis() + minutes * 60000L));
		appointment.endTime = format.format(new Date(System.currentTimeMillis() + (minutes + 30) * 60000L));
		return appointment;
	}
}
