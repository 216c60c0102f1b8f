/*
 * Registers this device's push token with the app server and turns incoming push data into system
 * notifications. fetchToken passes a null token to sendRegistrationToServer, which asks
 * FirebaseMessaging for the token asynchronously and comes back through onTokenComplete with the
 * real value. Only a logged-in user's token is sent, and only a successful call saves it in
 * devicePushToken. onMessageReceived reads title and body from the data map, falling back to the
 * notification payload, then calls showNotification and emits NotificationEvents.messageReceived.
 */
package com.zenrirex.mikvahcloud.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import util.AppLog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.R;

import o.NotificationEvents;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

import v.RegisterResponse;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * The stored token is cleared at once, without waiting for the background deletion to finish.
	 */
	public static void deleteToken(@NonNull Context context) {
		new DeleteTokenTask().execute();
		MyApp.from(context).getPrefs().devicePushToken.set(null);
	}

	@Override
	public void onNewToken(@NonNull String token) {
		super.onNewToken(token);
		AppLog.debug("MyFirebaseMessagingService", "Refreshed token");

		// If you want to send messages to this application instance or manage this apps subscriptions on the server side,
		// send the Instance ID token to your app server.
		sendRegistrationToServer(MyFirebaseMessagingService.this, token);
	}

	public static void sendRegistrationToServer(@NonNull Context context,
	                                            @Nullable String token) {
		// A null token means the token must be fetched first; this method runs again from
		// onTokenComplete with the fetched value.
		if (token == null) {
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(task -> onTokenComplete(context, task));
			return;
		}

		MyApp app = MyApp.from(context);
		// Without a login token nothing is sent and devicePushToken stays unchanged, so the
		// fetchToken call in saveToken can register the device later.
		if (!app.isLoggedIn()) {
			return;
		}

		String uniqueId = app.getUniqueId();
		String model = Build.MODEL;
		String manufacturer = Build.BRAND;
		String os = "android";

		ApiClient.get(context).registerDevice(token, uniqueId, model, manufacturer, os)
				.enqueue(new ApiCallback<RegisterResponse>(true) {
					@Override
					protected void onSuccess(RegisterResponse response) {
						AppLog.debug("MyFirebaseMessagingService", "sendRegistrationToServer onSuccess");
						// save the push token since it was a success (don't come here if it fails)
						MyApp.from(context).getPrefs().devicePushToken.set(token);
					}

					@Override protected void onError(ApiError error) {
						AppLog.debug("MyFirebaseMessagingService", "sendRegistrationToServer onFailure: " + error.getMessage());
					}
				});
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		AppLog.debug("MyFirebaseMessagingService", "From: " + message.getFrom());

		// Check if message contains a data payload.
		if (message.getData().size() > 0) {
			AppLog.debug("MyFirebaseMessagingService", "Message data payload: " + message.getData());

			String body = message.getData().get("body");
			// The title is read from the "message" key, not from a "title" key.
			String title = message.getData().get("message");
			String url = message.getData().get("url");
			String notifId = message.getData().get("notif_id");

			// Falls back to the notification payload only when both data fields are empty. Any
			// exception while reading it is logged, and the empty values pass on to
			// showNotification, which then drops the message.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
				// If a "notification" is sent instead, try using that
				try {
					RemoteMessage.Notification notification = message.getNotification();
					if (notification != null) {
						title = notification.getTitle();
						body = notification.getBody();
					}
				} catch (Exception e) {
					AppLog.error(e);
				}
			}

			showNotification(this, title, body, url, notifId);
			NotificationEvents.messageReceived.onNext(true);
		}
	}

	public static void fetchToken(@NonNull Context context) {
		sendRegistrationToServer(context, null);
	}

	/**
	 * A failed fetch is logged and ends the chain. A null result is dropped because passing null
	 * back to sendRegistrationToServer would start another fetch.
	 */
	private static void onTokenComplete(Context context, Task<String> task) {
		if (!task.isSuccessful()) {
			AppLog.error("MyFirebaseMessagingService",
					"Fetching FCM registration token failed", task.getException());
			return;
		}

		// Get new FCM registration token
		String token = task.getResult();

		if (token != null) {
			sendRegistrationToServer(context, token);
		}
	}

	public static void showNotification(@NonNull Context context, @Nullable String title,
	                                    @Nullable String body, @Nullable String url, @Nullable String notifId) {
		// The current time in milliseconds, truncated to int, gives each PendingIntent its own
		// request code, so FLAG_UPDATE_CURRENT does not overwrite the intent of an earlier
		// notification.
		int requestCode = (int)System.currentTimeMillis();
		PendingIntent contentIntent;
		if (url != null) {
			contentIntent = PendingIntent.getActivity(context, requestCode,
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// With no launch intent for this package there is nothing to open, so no notification
			// is shown.
			if (launchIntent == null) {
				return;
			}
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// notifId serves as the notify tag and its hashCode as the id, so a later push with the
		// same notif_id replaces the earlier notification. Without notif_id the tag is null and
		// the id is 0, so such notifications replace each other.
		int notifHash = 0;
		if (notifId != null) {
			notifHash = notifId.hashCode();
		}

		// If both are empty, nothing is shown. If only the title is empty, the app name is used.
		// If only the body is empty, an empty string becomes null.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
			AppLog.debug("MyFirebaseMessagingService", "Recieved empty message");
			return;
		} else if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		} else if (TextUtils.isEmpty(body)) {
			body = null;
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		String channelId = "push_notifications";
		// The channel is created on every call; creating a channel whose id already exists does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(channelId,
					"Push Notifications", importance);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			channel.setShowBadge(true);
			channel.enableLights(true);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
				.setSmallIcon(R.drawable.ic_notif)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setContentText(body)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		builder.setPriority(NotificationCompat.PRIORITY_HIGH);

		notificationManager.notify(notifId, notifHash, builder.build());
	}

	/**
	 * Runs the token deletion off the main thread; any exception it throws is logged and
	 * swallowed.
	 */
	private static class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				FirebaseMessaging.getInstance().deleteToken();
			} catch (Exception e) {
				AppLog.error("MyFirebaseMessagingService", e);
			}
			return null;
		}
	}
}
