package com.zenrirex.mikvahcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.ApiService;

/**
 * Payment methods (GUIDE 1, job 10): FragmentPaymentSources opened from the settings row, against
 * the server stub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class FragmentPaymentSourcesTest {

	@Test
	public void cardsListedAddedWithTheFabDeletedOnConfirmationAndRefreshed() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		ApiService api = ApiClient.get(TestSupport.app());
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
		String label = activity.getString(R.string.payment_methods);
		TestSupport.await(() -> FragmentSettingsTest.find(activity.getCurrentFragment().getView(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())) != null);
		View row = FragmentSettingsTest.find(activity.getCurrentFragment().getView(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()));
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentPaymentSources);
		FragmentPaymentSources screen = (FragmentPaymentSources) activity.getCurrentFragment();
		awaitCards(activity, screen, "1111");

		// add: the FAB opens the card dialog; the saved card is listed
		screen.fab.performClick();
		TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogPaymentAdd") != null);
		DialogPaymentAdd add = (DialogPaymentAdd) activity.getSupportFragmentManager().findFragmentByTag("DialogPaymentAdd");
		TestSupport.await(() -> add.getView() != null);
		add.cardForm.getCardEditText().setText("5555555555554444");
		add.cardForm.getExpirationDateEditText().setText("1230");
		add.cardForm.getCvvEditText().setText("123");
		add.btnSave.performClick();
		awaitCards(activity, screen, "1111", "4444");

		// delete asks first: Cancel keeps the card, Delete removes it
		deleteFirst(activity, screen, DialogInterface.BUTTON_NEGATIVE);
		TestSupport.settle();
		assertEquals(2, api.getPaymentCards().execute().body().size());
		deleteFirst(activity, screen, DialogInterface.BUTTON_POSITIVE);
		awaitCards(activity, screen, "4444");
		assertEquals("4444", api.getPaymentCards().execute().body().get(0).last4);

		// a pull to refresh shows a card added elsewhere
		api.addCard("378282246310005", "11", "2031", "1234").execute();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.swipeRefreshLayout)).onRefresh();
		awaitCards(activity, screen, "4444", "0005");
	}

	private static void deleteFirst(ActivityMain activity, FragmentPaymentSources screen, int button) {
		layout(activity);
		screen.recyclerView.getChildAt(0).findViewById(R.id.moreButton).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete_card_message), shadowOf(confirm).getMessage().toString());
		assertTrue(confirm.getButton(button).performClick());
	}

	/** Waits until the list shows exactly these cards (last four digits), in this order. */
	private static void awaitCards(ActivityMain activity, FragmentPaymentSources screen, String... last4) throws InterruptedException {
		TestSupport.await(() -> {
			layout(activity);
			RecyclerView list = screen.recyclerView;
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < list.getChildCount(); i++) {
				// a row animating out has no adapter position
				if (list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvLastFour)).getText().toString());
			}
			return shown.equals(List.of(last4));
		});
	}

	private static void layout(ActivityMain activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}
}
