package com.google.android.libraries.places.api;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Google Places SDK's entry point (the SDK is not served by any registry). Only
 * what the app calls. The stand-in looks places up with the platform Geocoder, which needs no key.
 */
public final class Places {

	private Places() {
	}

	public static void initialize(@NonNull Context context, @NonNull String apiKey) {
	}
}
