/*
 * Opens FragmentPaymentSources through the payment methods row in FragmentSettings, then adds,
 * deletes and refreshes cards against the server stub. After each step, awaitCards polls until the
 * list shows exactly the expected last four digits, in order. Server state is checked through an
 * ApiService built from ApiClient; a card added through that client reaches the screen only after
 * a pull to refresh.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.dialog;
import static com.zenrirex.mikvahcloud.TestSupport.layout;
import static com.zenrirex.mikvahcloud.TestSupport.pick;
import static com.zenrirex.mikvahcloud.TestSupport.pull;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.ApiService;

/**
 * Payment methods: FragmentPaymentSources opened from the settings row, listing, adding and
 * deleting cards against the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPaymentSourcesTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void cardsListedAddedWithTheFabDeletedOnConfirmationAndRefreshed() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		// Used to check the server's card list and to add a card behind the screen's back.
		ApiService api = ApiClient.get(TestSupport.app());
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
		String label = activity.getString(R.string.payment_methods);
		// The row appears only once settings have loaded, so clicking before this would find
		// nothing.
		TestSupport.await(() -> text(activity.getCurrentFragment().getView(), label) != null);
		click(activity.getCurrentFragment().getView(), label);
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentPaymentSources);
		FragmentPaymentSources screen = (FragmentPaymentSources) activity.getCurrentFragment();
		// The stub starts this user with a single card ending in 1111.
		awaitCards(activity, screen, "1111");

		// add: the FAB opens the card dialog; the saved card is listed
		click(screen.fab);
		DialogPaymentAdd add = dialog(activity.getSupportFragmentManager(), "DialogPaymentAdd");
		// This number ends in 4444, which is what the list must show next.
		add.cardForm.getCardEditText().setText("5555555555554444");
		// Four digits with no separator, read as month and year.
		add.cardForm.getExpirationDateEditText().setText("1230");
		add.cardForm.getCvvEditText().setText("123");
		click(add.btnSave);
		awaitCards(activity, screen, "1111", "4444");

		// delete asks first: Cancel keeps the card, Delete removes it
		deleteFirst(activity, screen, DialogInterface.BUTTON_NEGATIVE);
		// Cancel changes nothing on screen to wait for, so settle just lets any pending work run.
		TestSupport.settle();
		assertEquals(2, api.getPaymentCards().execute().body().size());
		deleteFirst(activity, screen, DialogInterface.BUTTON_POSITIVE);
		awaitCards(activity, screen, "4444");
		assertEquals("4444", api.getPaymentCards().execute().body().get(0).last4);

		// a pull to refresh shows a card added elsewhere
		api.addCard("378282246310005", "11", "2031", "1234").execute();
		pull(screen.swipeRefreshLayout);
		awaitCards(activity, screen, "4444", "0005");
	}

	private static void deleteFirst(ActivityMain activity, FragmentPaymentSources screen, int button) throws InterruptedException {
		// Lays out first so that child 0 is the row at the top.
		layout(activity);
		click(screen.recyclerView.getChildAt(0).findViewById(R.id.moreButton));
		// Picks item 1 in the row's menu, which leads to the delete confirmation checked below.
		pick(1);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete_card_message), shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(button));
	}

	/** Waits until the list shows exactly these cards (last four digits), in this order. */
	private static void awaitCards(ActivityMain activity, FragmentPaymentSources screen, String... last4) throws InterruptedException {
		TestSupport.await(() -> {
			// Laid out on every poll so that each check sees the rows as they are now.
			layout(activity);
			RecyclerView list = screen.recyclerView;
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < list.getChildCount(); i++) {
				// a row animating out has no adapter position
				if (list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvLastFour)).getText().toString());
			}
			// List.equals compares order too, so the same cards in another order fail the wait.
			return shown.equals(List.of(last4));
		});
	}
}
