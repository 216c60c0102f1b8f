// Stand-in for the Google Places SDK's autocomplete fragment, which no registry serves (see the class comment below).
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.zenrirex.mikvahcloud.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Google Places SDK's autocomplete fragment (the SDK is not served by any
 * registry): a text field and a clear button. The text sent with the keyboard's action or Enter is
 * looked up with the platform Geocoder; its first match in the chosen country goes to the listener
 * as a Place, or the listener's onError hears that there was none. The clear button empties the
 * field through setText, and shows only while the field holds text. Only what the app calls.
 */
public class AutocompleteSupportFragment extends Fragment {

	private static final int MAX_RESULTS = 5;

	private EditText input;
	private View clearButton;
	@Nullable
	private PlaceSelectionListener listener;
	@Nullable
	private String country;
	private List<Place.Field> placeFields = Arrays.asList(Place.Field.values());

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.place_search_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		input = view.findViewById(R.id.place_search_input);
		clearButton = view.findViewById(R.id.place_search_clear);
		clearButton.setOnClickListener(v -> setText(""));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		input.setOnEditorActionListener((v, actionId, event) -> {
			// Enter calls this on key down and again on key up: one search.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				search(v.getText().toString().trim());
			}
			return true;
		});
	}

	public AutocompleteSupportFragment setText(@Nullable CharSequence text) {
		if (input != null) {
			input.setText(text);
		}
		return this;
	}

	public void setOnPlaceSelectedListener(@Nullable PlaceSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * The platform Geocoder takes no kind of place, so this does not narrow the search.
	 */
	public AutocompleteSupportFragment setTypeFilter(@Nullable TypeFilter typeFilter) {
		return this;
	}

	/**
	 * A two-letter country code; matches elsewhere are passed over.
	 */
	public AutocompleteSupportFragment setCountry(@Nullable String country) {
		this.country = country;
		return this;
	}

	public AutocompleteSupportFragment setPlaceFields(@NonNull List<Place.Field> placeFields) {
		this.placeFields = placeFields;
		return this;
	}

	private void search(String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		Geocoder geocoder = new Geocoder(requireContext().getApplicationContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(@NonNull List<Address> addresses) {
					main.post(() -> deliver(query, addresses));
				}

				@Override
				public void onError(@Nullable String message) {
					main.post(() -> fail(message));
				}
			});
		}
		else {
			new Thread(() -> {
				try {
					List<Address> addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
					main.post(() -> deliver(query, addresses));
				}
				catch (IOException e) {
					main.post(() -> fail(e.getMessage()));
				}
			}).start();
		}
	}

	private void deliver(String query, @Nullable List<Address> addresses) {
		if (addresses != null) {
			for (Address a : addresses) {
				if (a.hasLatitude() && a.hasLongitude() && (country == null || a.getCountryCode() == null || country.equalsIgnoreCase(a.getCountryCode()))) {
					if (listener != null) {
						listener.onPlaceSelected(new Place(placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(a.getLatitude(), a.getLongitude()) : null));
					}
					return;
				}
			}
		}
		fail("No place found for \"" + query + "\"");
	}

	private void fail(@Nullable String message) {
		if (listener != null) {
			listener.onError(new Status(CommonStatusCodes.ERROR, message));
		}
	}
}
