package com.zenrirex.mikvahcloud;

import com.google.firebase.FirebaseApp;

/**
 * The Application Robolectric runs in the tests (it picks TestMyApp by name). On a device the
 * manifest's Firebase provider starts Firebase before MyApp; Robolectric starts no content
 * provider, so this does the same from the same resource settings. Firebase's own https calls
 * (installations, token) are sent to a closed port on this machine, so no test reaches out.
 */
public class TestMyApp extends MyApp {
	static {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
	}

	@Override
	public void onCreate() {
		FirebaseApp.initializeApp(this);
		super.onCreate();
	}
}
