/*
 * Fills ActivityRegister's form by collecting its EditTexts in view order and typing six values,
 * then submits with the Register button found by its text. The first test checks the
 * password-match error, then the refusal shown when the terms switch is off, and then a successful
 * registration. The second test logs the device in to the seed account first, so the registration
 * intent asks for a merge, and ActivityMain shows the merge notice and then moves to settings.
 * Each test starts the server stub itself, and tearDown closes it.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.awaitStarted;
import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.snackbar;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration through ActivityRegister's form against the server stub, and the account-merge
 * notice on the home screen that a second account on the device leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {
	private ActivityRegister activity;
	/**
	 * collect fills this list depth-first, in view order, so index 5 is the confirmation field.
	 */
	private final List<EditText> fields = new ArrayList<>();

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void registerChecksThePasswordsAndTheTermsThenOpensMain() throws Exception {
		TestSupport.startServer();
		open("secret2");
		click(button());
		// The error is held by the enclosing TextInputLayout, so the loop climbs the parents of
		// the confirmation field until it reaches one.
		View confirm = fields.get(5);
		while (!(confirm instanceof TextInputLayout)) {
			confirm = (View) confirm.getParent();
		}
		assertEquals(activity.getString(R.string.passwords_don_t_match), String.valueOf(((TextInputLayout) confirm).getError()));
		// A mismatch stops the submit before anything is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the terms switch off: the server refuses
		fields.get(5).setText("secret1");
		// The first CompoundButton in the form is the terms switch, which starts out on.
		CompoundButton terms = (CompoundButton) find(activity.formLayout, v -> v instanceof CompoundButton);
		assertTrue(terms.isChecked());
		click(terms);
		click(button());
		assertEquals("Please accept the terms to register.", snackbar(activity));

		// With the switch back on, the same filled form registers.
		click(terms);
		Intent main = register();
		// The default of true makes a missing extra fail. A device with no earlier login gets no
		// merge request.
		assertFalse(main.getBooleanExtra("needs_merge", true));
		assertTrue(TestSupport.app().isLoggedIn());
	}

	@Test
	public void aSecondAccountOnTheDeviceGetsTheMergeNoticeThenSettings() throws Exception {
		TestSupport.startServer();
		// this device last logged in to the seed account
		TestSupport.logIn();
		open("secret1");
		Intent intent = register();
		assertTrue(intent.getBooleanExtra("needs_merge", false));

		// The registration intent is replayed into ActivityMain so that the activity sees
		// needs_merge.
		ActivityMain main = TestSupport.start(ActivityMain.class, intent);
		// getLatestDialog returns the most recently shown dialog, which here is the merge notice.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(main.getString(R.string.account_merged_message), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
		TestSupport.settle();
		assertTrue(main.getCurrentFragment() instanceof FragmentSettings);
	}

	/** The form filled in: name, last name, email, phone, password, and this confirmation. */
	private void open(String confirm) {
		// Each call starts a new activity and appends its fields to the list. There is one call
		// per test, so indexes 0 to 5 stay correct.
		activity = TestSupport.start(ActivityRegister.class);
		collect(activity.formLayout);
		String[] values = {"Leah", "Gold", "leah@example.com", "7185550199", "secret1", confirm};
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/**
	 * Walks depth-first, parent before children. A view that is not a ViewGroup fails the
	 * instanceof test in the loop condition, so the loop does not run for it.
	 */
	private void collect(View view) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i));
		}
	}

	private View button() {
		// Finds the view in the form whose text is the Register string.
		return text(activity.formLayout, activity.getString(R.string.register));
	}

	/** Taps Register; the activity it starts, with the task cleared. */
	private Intent register() throws InterruptedException {
		click(button());
		Intent next = awaitStarted(activity);
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, next.getFlags() & task);
		return next;
	}
}
