/*
 * Application object that owns the app-wide preferences and the GeofenceRepository session, and
 * drives login state. saveToken and logout change the stored token, which isLoggedIn reads, and
 * they publish the result on AuthEvents.loginChanged. A stored token also triggers push-token
 * registration through MyFirebaseMessagingService. Other components reach this instance through
 * from(Context).
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import util.AppLog;

import com.google.android.libraries.places.api.Places;
import com.zenrirex.mikvahcloud.fcm.MyFirebaseMessagingService;

import java.util.UUID;

import core.AuthEvents;

import framework.BaseApplication;
import framework.ModuleActivity;

import l.BoolPref;
import l.PrefsBase;
import l.StringPref;

import geofence.GeofenceRepository;

import model.TokenResponse;

public class MyApp extends BaseApplication {

	private Prefs prefs;
	private GeofenceRepository session;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs after super.attachBaseContext, so the base context it needs is
		// already attached.
		MultiDex.install(this);
	}

	public Prefs getPrefs() {
		// Created on first use; later calls return the same instance.
		if (prefs == null) {
			prefs = new Prefs(this);
		}
		return prefs;
	}

	public String getUniqueId() {
		// The first call stores a random UUID, and later calls return that stored value, so the id
		// stays the same while the stored value is kept.
		if (this.getPrefs().uniqueId.get() == null) {
			this.getPrefs().uniqueId.set(UUID.randomUUID().toString());
		}
		return this.getPrefs().uniqueId.get();
	}

	public void startLoginWithMessage(ModuleActivity activity, String fromError) {
		// Logs out before opening the login screen. A non-empty fromError also clears the task
		// stack so login becomes the only screen. startLogin passes null, which leaves the stack
		// in place.
		logout();
		Intent intent = new ModuleActivity.IntentBuilder()
				.putExtra("fromError", fromError)
				.build(activity, ActivityLogin.class);

		if (!TextUtils.isEmpty(fromError)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		activity.startActivity(intent);
	}

	public void saveToken(TokenResponse response) {
		// The token is stored before fetchToken runs, because sendRegistrationToServer skips
		// registration unless isLoggedIn sees a non-empty token.
		this.getPrefs().token.set(response.token);
		AuthEvents.loginChanged.onNext(true);
		MyFirebaseMessagingService.fetchToken(this);
	}

	public void logout() {
		session.clear();
		this.getPrefs().token.set(null);
		this.getPrefs().expressCheckIn.set(null);
		AuthEvents.loginChanged.onNext(false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.init(this, "mikvah", 0, true);

		session = new GeofenceRepository(this);
		// isLoggedIn calls getPrefs first, so prefs is set before its field is read directly here.
		// A push token is fetched only when the user is logged in and none has been saved.
		if (isLoggedIn() && prefs.devicePushToken.get() == null) {
			MyFirebaseMessagingService.fetchToken(this);
		}

		// Initialize the SDK
		Places.initialize(this, "YOUR_PLACES_API_KEY");
	}

	public static MyApp from(@NonNull Context context) {
		return (MyApp) context.getApplicationContext();
	}

	public GeofenceRepository getSession() {
		return session;
	}

	public void startLogin(ModuleActivity activity) {
		startLoginWithMessage(activity, null);
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getPrefs().token.get());
	}

	public class Prefs extends PrefsBase {
		public final StringPref devicePushToken = new StringPref(this, "PREF_KEY_DEVICE_PUSH_TOKEN");
		public final StringPref token = new StringPref(this, "PREF_KEY_TOKEN");
		public final StringPref uniqueId = new StringPref(this, "PREF_KEY_UNIQUE_ID");
		public final StringPref currentUser = new StringPref(this, "PREF_KEY_CURRENT_USER");
		public BoolPref expressCheckIn = new BoolPref(this, "PREF_KEY_EXPRESS_CHECK_IN").setDefault(true);

		public Prefs(Context context) {
			super(context);
		}
	}
}
