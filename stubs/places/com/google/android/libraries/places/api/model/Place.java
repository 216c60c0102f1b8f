package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Places SDK's Place (the SDK is not served by any registry): a place
 * found by AutocompleteSupportFragment. Only what the app calls.
 */
public class Place {

	/**
	 * The parts of a place a search asks for; a part not asked for is null.
	 */
	public enum Field {
		ID,
		NAME,
		LAT_LNG
	}

	@Nullable
	private final LatLng latLng;

	public Place(@Nullable LatLng latLng) {
		this.latLng = latLng;
	}

	@Nullable
	public LatLng getLatLng() {
		return latLng;
	}
}
