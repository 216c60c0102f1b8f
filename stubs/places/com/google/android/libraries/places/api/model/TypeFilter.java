package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Google Places SDK's TypeFilter (the SDK is not served by any registry): the
 * kind of place a search looks for. Only what the app calls.
 */
public enum TypeFilter {
	REGIONS
}
