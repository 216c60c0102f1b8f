package com.zenrirex.mikvahcloud;

import com.google.firebase.FirebaseApp;

/**
 * The Application Robolectric runs in the tests (it picks TestMyApp by name). On a device the
 * manifest's Firebase provider starts Firebase before MyApp; Robolectric starts no content
 * provider, so this does the same from the same resource settings.
 */
public class TestMyApp extends MyApp {
	@Override
	public void onCreate() {
		FirebaseApp.initializeApp(this);
		super.onCreate();
	}
}
