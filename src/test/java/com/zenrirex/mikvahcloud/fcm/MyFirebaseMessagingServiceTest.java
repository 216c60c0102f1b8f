/*
 * Drives the push service straight through its two callbacks, as FCM would, and reads the results
 * from the app's prefs, the log and the shadow notification manager. The token test needs the
 * server stub and a login, because a new token is expected to reach the server only once a session
 * exists. The message test needs no server. It checks which payloads the service turns into its
 * own notifications.
 */
package com.zenrirex.mikvahcloud.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push service as FCM calls it: a new token, and received messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	@Test
	public void newTokenIsRegisteredWithTheServerOnlyWhenLoggedIn() throws Exception {
		// The stub must be running before logIn, since logIn goes through it.
		TestSupport.startServer();
		MyApp app = TestSupport.app();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

		// Still logged out here, so the token is expected to be neither stored nor sent.
		service.onNewToken("token-logged-out");
		TestSupport.settle();
		assertNull(app.getPrefs().devicePushToken.get());
		// not even tried: a call would be refused and log its failure
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("sendRegistrationToServer")));

		// After logIn the same call is expected to reach the server and store the token. The
		// answer comes on the main looper, so await idles it until the pref holds "token-1",
		// failing after ten seconds.
		TestSupport.logIn();
		service.onNewToken("token-1");
		TestSupport.await(() -> "token-1".equals(app.getPrefs().devicePushToken.get()));
	}

	@Test
	public void dataMessagesBecomeNotificationsAndNotificationOnlyMessagesDoNot() {
		MyApp app = TestSupport.app();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

		// FCM itself shows a notification-only message
		service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Notice", "gcm.n.body", "From FCM"));
		// A message with gcm.n.e set and no data keys is left for FCM to show, so the service
		// posts nothing.
		assertEquals(0, notifications.size());

		// data: "message" is the title, "body" the text, notif_id the tag
		service.onMessageReceived(message("message", "Reminder", "body", "Your appointment is at 19:00", "notif_id", "a7"));
		// Notifications are looked up by tag and id: notif_id "a7" is expected as the tag, with
		// its hashCode as the id.
		Notification shown = notifications.getNotification("a7", "a7".hashCode());
		assertEquals("Reminder", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your appointment is at 19:00", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// data without message and body: the notification block's texts, and a tap opens the url
		service.onMessageReceived(message("url", "https://example.com/news", "gcm.n.e", "1", "gcm.n.title", "News", "gcm.n.body", "Read more"));
		// The "a7" notification is still posted, so this one makes two.
		assertEquals(2, notifications.size());
		// With no notif_id, this one is expected under a null tag and id 0.
		shown = notifications.getNotification(null, 0);
		assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("https://example.com/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
	}

	/**
	 * Takes alternating key and value strings; the count must be even, or the last key's value
	 * read runs past the array.
	 */
	private static RemoteMessage message(String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new RemoteMessage(bundle);
	}
}
