/*
 * Runs ActivityLogin against the server stub, which is started before each test and closed after
 * it. One test types a wrong password and then the right one, checking the snackbar text, the
 * app's login state and the intent that opens ActivityMain. Other tests check that a fromError
 * extra is shown as a snackbar on opening, that the forgot-password dialog closes and its reply
 * appears on the activity, and that the two links start ActivityRegister and a browser view
 * intent.
 */
package com.zenrirex.mikvahcloud;

import static com.zenrirex.mikvahcloud.TestSupport.awaitStarted;
import static com.zenrirex.mikvahcloud.TestSupport.click;
import static com.zenrirex.mikvahcloud.TestSupport.dialog;
import static com.zenrirex.mikvahcloud.TestSupport.find;
import static com.zenrirex.mikvahcloud.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login, forgot password, and the register and venue sign-up links through ActivityLogin
 * against the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
	private ActivityLogin activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void wrongPasswordSaysSo_thenLoginOpensMainAsANewTask() throws Exception {
		activity = TestSupport.start(ActivityLogin.class);
		// no "fromError": nothing shown
		assertNull(find(activity.getWindow().getDecorView(), v -> v.getId() == com.google.android.material.R.id.snackbar_text));
		activity.etEmail.setText(TestSupport.EMAIL);
		activity.etPassword.setText("shalom124");
		click(activity.btnGo);
		assertEquals("The email or password is not correct.", snackbar(activity));
		// A failed login leaves the user logged out and starts no activity.
		assertFalse(TestSupport.app().isLoggedIn());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.etPassword.setText(TestSupport.PASSWORD);
		click(activity.btnGo);
		// The next activity is started only after the login reply arrives, so the test waits for
		// it instead of reading it right away.
		Intent main = awaitStarted(activity);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		// Both flags are checked by masking. Together, NEW_TASK and CLEAR_TASK clear the task, so
		// Back from the main screen does not return to login.
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, main.getFlags() & task);
		// The default of true makes a missing extra fail the assertion, so a plain login must send
		// needs_merge as false.
		assertFalse(main.getBooleanExtra("needs_merge", true));
		assertTrue(TestSupport.app().isLoggedIn());
	}

	@Test
	public void fromErrorIsShownOnOpening() throws Exception {
		Intent intent = new Intent(TestSupport.app(), ActivityLogin.class).putExtra("fromError", "Your session has ended.");
		activity = TestSupport.start(ActivityLogin.class, intent);
		assertEquals("Your session has ended.", snackbar(activity));
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		activity = TestSupport.start(ActivityLogin.class);
		click(activity.btnForgot);
		// The dialog is found by its fragment tag.
		DialogForgotPassword dialog = dialog(activity.getSupportFragmentManager(), "DialogForgotPassword");
		dialog.etEmail.setText(TestSupport.EMAIL);
		click(dialog.btnSubmit);
		// The dialog is removed, and the reply appears in the activity's snackbar rather than in
		// the dialog.
		assertFalse(dialog.isAdded());
		assertEquals("If an account exists for sarah@example.com, we sent it a link to reset the password.", snackbar(activity));
	}

	@Test
	public void linksOpenRegisterAndTheVenueSignUpPage() throws Exception {
		activity = TestSupport.start(ActivityLogin.class);
		click(activity.btnRegister);
		// getNextStartedActivity hands back started intents in order, so each link is checked
		// right after its own click.
		assertEquals(ActivityRegister.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity.btnMikvahSignup);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.signup-portal.example/user/new-venue", browser.getDataString());
	}
}
