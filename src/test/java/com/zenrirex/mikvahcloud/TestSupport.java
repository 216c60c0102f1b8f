package com.zenrirex.mikvahcloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.BooleanSupplier;

import api.ApiClient;
import model.LoginResponse;
import stub.ServerStub;

/**
 * What the Robolectric tests share: the server stub on loopback (back at its seed data for each
 * test), a logged-in session, and waiting for the app's server calls, which answer on the main
 * looper.
 */
public final class TestSupport {
	public static final String EMAIL = "sarah@example.com";
	public static final String PASSWORD = "shalom123";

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
}
