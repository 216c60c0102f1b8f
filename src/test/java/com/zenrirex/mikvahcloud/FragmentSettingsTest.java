/*
 * Tests the account settings screen, pushed onto ActivityMain after setUp starts the stub, logs in
 * and launches the activity. open waits until the account has loaded, which shows as the edit row
 * appearing, and returns the settings view. Each test acts through the screen and its dialogs,
 * then checks the result both on screen and on the server through the ApiService. Two tests stop
 * the stub to force network errors and always restart it in a finally block, so tearDown and later
 * steps still have a server.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.dialog;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.snackbar;
import static com.zenrirex.mikvahcloud.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import api.ApiClient;
import api.ApiService;
import stub.ServerStub;

/**
 * Account settings through the real FragmentSettings pushed in ActivityMain, against the
 * server stub. Payment methods: FragmentPaymentSourcesTest; the edit screen's hand-back itself:
 * framework.ModuleActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {
	/**
	 * Started after the login in setUp, so every test begins logged in on home.
	 */
	private ActivityMain activity;
	/**
	 * Talks to the stub directly, to read back what the screen saved.
	 */
	private ApiService api;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		api = ApiClient.get(TestSupport.app());
		activity = TestSupport.start(ActivityMain.class);
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void accountLoadedThenPhoneVerifiedByCodeAndReloaded() throws Exception {
		View settings = open();
		assertNotNull(text(settings, "Sarah Cohen"));
		assertNotNull(text(settings, TestSupport.EMAIL));
		assertNotNull(text(settings, "7185550100"));

		click(settings, activity.getString(R.string.verify_phone));
		// The phone option dialog is found in the activity's fragment manager.
		DialogSelectPhoneOption options = dialog(activity.getSupportFragmentManager(), "DialogSelectPhoneOption");
		assertTrue(options.tvMessage.getText().toString().startsWith("We can send a code to 7185550100"));
		click(options.btnSms);
		// The verify dialog, unlike the option dialog, sits in the current fragment's child
		// manager.
		DialogVerifyPhone verify = dialog(activity.getCurrentFragment().getChildFragmentManager(), "DialogVerifyPhone");
		assertEquals("Enter the code sent to 7185550100", verify.dialogTitle.getText().toString());
		// ServerStub.verificationCode gives the code the stub expects for this account.
		verify.etCode.setText(ServerStub.verificationCode(TestSupport.EMAIL));
		click(verify.btnSubmit);

		assertEquals(activity.getString(R.string.phone_verified), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The server clears phoneVerification once the code is accepted.
		assertNull(api.getAccount().execute().body().phoneVerification);
		// The verify row gone and the name still shown means settings reloaded the account.
		TestSupport.await(() -> text(settings, activity.getString(R.string.verify_phone)) == null && text(settings, "Sarah Cohen") != null);
	}

	@Test
	public void editedAccountIsSavedOnTheServerAndShownInSettings() throws Exception {
		click(open(), activity.getString(R.string.edit));
		FragmentEditAccount edit = (FragmentEditAccount) activity.getCurrentFragment();
		// Fields are found by their current text, so this must run before any text is changed.
		EditText phone = field(edit, "7185550100");
		// each row has the keyboard of its field
		assertEquals(InputType.TYPE_CLASS_PHONE, phone.getInputType());
		// The mask keeps only the variation bits, dropping the class and flags.
		assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field(edit, TestSupport.EMAIL).getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals(InputType.TYPE_TEXT_VARIATION_PERSON_NAME, field(edit, "Sarah Cohen").getInputType() & InputType.TYPE_MASK_VARIATION);
		phone.setText("7185550199");
		click(edit.getView(), activity.getString(R.string.save));

		// Saving returns to settings; the phone is then checked on the server and on screen.
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentSettings);
		assertEquals("7185550199", api.getAccount().execute().body().phone);
		assertNotNull(text(activity.getCurrentFragment().getView(), "7185550199"));
	}

	private static EditText field(FragmentEditAccount edit, String text) {
		return (EditText) find(edit.getView(), v -> v instanceof EditText && text.equals(((EditText) v).getText().toString()));
	}

	@Test
	public void changePasswordRefusesAWrongCurrentOneThenChangesIt() throws Exception {
		View settings = open();
		changePassword(settings, "wrong1", "newpass1");
		assertEquals("Your current password is not correct.", snackbar(activity));
		// A wrong password shows only a snackbar, no alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		changePassword(settings, TestSupport.PASSWORD, "newpass1");
		assertEquals(activity.getString(R.string.password_has_been_changed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Logging in with the new password returns a token, which proves the change reached the
		// server.
		assertNotNull(api.login(TestSupport.EMAIL, "newpass1", "u", "d", "m", "35").execute().body().token);
	}

	@Test
	public void privacySwitchIsSavedAndRevertedWhenTheServerFails_appDataSwitchIsLocal() throws Exception {
		View settings = open();
		// text returns the view showing this label, which here is the switch itself.
		CompoundButton show = (CompoundButton) text(settings, activity.getString(R.string.show_appointments));
		assertTrue(show.isChecked());
		click(show);
		// Unchecking the switch sets privacy to 0 on the server.
		assertEquals(0, api.getAccount().execute().body().privacy);

		ServerStub.stop();
		try {
			click(show);
			assertEquals(activity.getString(R.string.api_error_network), snackbar(activity));
			// With no server, the tap that would check the switch again fails, and the switch goes
			// back to unchecked.
			assertFalse(show.isChecked());
		} finally {
			ServerStub.start();
		}

		// The app data switch works only on local session preferences, so this runs after the stub
		// is back, but does not use it.
		boolean collect = TestSupport.app().getSession().preferences.isPrivacyEnabled();
		click(settings, activity.getString(R.string.collect_app_data));
		assertEquals(!collect, TestSupport.app().getSession().preferences.isPrivacyEnabled());
	}

	@Test
	public void logoutGoesBackToLogin_alsoWhenTheAccountFailsToLoad() throws Exception {
		// without the server only the logout row is built
		ServerStub.stop();
		try {
			activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
			// The account request fails and a snackbar reports the network error.
			assertEquals(activity.getString(R.string.api_error_network), snackbar(activity));
			View failed = activity.getCurrentFragment().getView();
			assertNotNull(text(failed, activity.getString(R.string.logout)));
			assertNull(text(failed, activity.getString(R.string.edit)));
		} finally {
			// Restarted in finally, so a failed assertion still leaves a server for tearDown.
			TestSupport.startServer();
		}
		// Logs in again after the restart, before settings are opened for real.
		TestSupport.logIn();
		// Pops the settings screen that failed to load, back to home.
		activity.onBackPressed();

		click(open(), activity.getString(R.string.logout));
		assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Logging out finishes ActivityMain as well as starting ActivityLogin.
		assertTrue(activity.isFinishing());
		assertFalse(TestSupport.app().isLoggedIn());
	}

	private void changePassword(View settings, String current, String next) throws InterruptedException {
		click(settings, activity.getString(R.string.change_password));
		DialogChangePassword dialog = dialog(activity.getSupportFragmentManager(), "DialogChangePassword");
		// etPassword takes the current password and etConfirmPassword the new one.
		dialog.etPassword.setText(current);
		dialog.etConfirmPassword.setText(next);
		click(dialog.btnSave);
	}

	/** Settings pushed on home as the app does; its view once the account has loaded. */
	private View open() throws InterruptedException {
		activity.getCurrentFragment().pushFragment(FragmentSettings.newInstance());
		// The edit row is built only once the account has loaded, so its presence signals the end
		// of loading.
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FragmentSettings
				&& text(activity.getCurrentFragment().getView(), activity.getString(R.string.edit)) != null);
		return activity.getCurrentFragment().getView();
	}
}
