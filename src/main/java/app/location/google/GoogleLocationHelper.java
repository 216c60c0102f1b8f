/*
 * Finds the device location, preferring the Google Play services fused provider and falling back
 * to the platform LocationManager when the client cannot connect. start builds and connects the
 * client and arms a timeout. onConnected subscribes to fused updates, and both sources feed fixes
 * through onLocationChanged into onLocationFound, which keeps the better fix in lastLocation. When
 * an address or elevation is still missing and the device is online, a background
 * LocationLookupTask fills them in and calls back through onGeocodeResult. notifyCallback reports
 * each result to the listener and saves the fix and first address to default shared preferences,
 * which loadLastLocation reads back as a fallback; stop tears everything down, and restartSearch
 * runs stop then start.
 */
package app.location.google;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import app.values.JsonValueSource;

import util.AppAsyncTask;
import util.AppLog;
import util.BundleUtils;
import util.DimenUtils;
import util.IoUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenrirex.rblibv2.location.R;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import locator.LocationHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GoogleLocationHelper extends LocationHelper implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	LocationListener {

	private static final String TAG = "RBLocationHelperGoog";
	/**
	 * Request code for the Play services error dialog and resolution intent; onActivityResult
	 * restarts the search when a result with this code comes back as RESULT_OK.
	 */
	private static final int SERVICE_REQUEST_NOTIFICATION_CODE = 9000;
	private final Context context;
	/**
	 * Non-null only while the platform fallback is set up; findBestLocation treats it as the sign
	 * that the platform path is active, and removeLocationListener clears it.
	 */
	private android.location.LocationListener platformListener;
	/**
	 * Set by buildApiClient and cleared by stop; start rebuilds the client whenever this is false.
	 */
	private boolean apiClientReady;
	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;
	/**
	 * Best fix so far; onLocationFound replaces it only when isBetterLocation accepts the new one,
	 * and onGeocodeResult may add an altitude to it.
	 */
	private Location lastLocation;
	/**
	 * True when lastLocation was delivered as a cached or stored value rather than a live update;
	 * it keeps the state from becoming SUCCESS and is passed negated to the listener.
	 */
	private boolean lastKnown;
	/**
	 * Cleared whenever lastLocation is replaced, then refilled from the stored address or by the
	 * lookup task.
	 */
	private List<Address> addresses;
	/**
	 * The system permission prompt is shown once; after that, requestLocationPermission shows a
	 * denial dialog instead.
	 */
	private boolean permissionRequested;
	private int permissionRequestCode;
	/**
	 * Keeps error dialogs from stacking; cleared when a permission result arrives and whenever a
	 * location is found.
	 */
	private boolean permissionDialogShown; // error dialog (permission or disabled providers)
	/**
	 * At most one lookup is kept; startLookupTask cancels the previous one before launching
	 * another.
	 */
	private AsyncTask<Location, Void, Void> lookupTask;
	private Handler handler;
	/**
	 * Held weakly so the helper does not keep the activity alive; used only to show the Play
	 * services error dialog.
	 */
	private final WeakReference<Activity> activityRef;

	//---------------------------------------------------------------------------
	//
	//	Ctor
	//
	//---------------------------------------------------------------------------

	public static class LocationResult {
		/**
		 * Location restored by loadLastLocation; address is null when none was saved or it could
		 * not be parsed.
		 */
		public final Location location;
		public final Address address;

		LocationResult(Location loc, Address addr) {
			location = loc;
			address = addr;
		}
	}

	/**
	 * Keeps only the application context, plus a weak reference to the activity for error dialogs.
	 * The helper starts STOPPED and asks for an address but no elevation.
	 */
	public GoogleLocationHelper(@NonNull Context context, @Nullable Activity act) {
		this.context = context.getApplicationContext();
		activityRef = new WeakReference<>(act);

		setState(State.STOPPED);
		setPreferGps(false);
		setAllowPassive(false);

		setNeedAddress(true);
		setNeedElevation(false);

		setSearchTimeout(60);
	}

	//---------------------------------------------------------------------------
	//
	//	Internals
	//
	//---------------------------------------------------------------------------

	private void failAndDeliver() {
		// The state is set to FAILED before the forced delivery, and onLocationFound is then told
		// the result is last-known, so the FAILED state stays while the listener still gets any
		// stored or last-known location.
		setState(State.FAILED);
		deliverBestLocation(true);
	}

	/**
	 * Called on the main thread from the lookup task; addrs is null when geocoding found nothing,
	 * and elevation is null when it was not requested or the fetch failed.
	 */
	private void onGeocodeResult(List<Address> addrs, Double elevation) {
		addresses = addrs;
		if (elevation != null) {
			lastLocation.setAltitude(elevation);
		}
		// Only a live fix turns the state into SUCCESS; a completed lookup for a stored location
		// leaves the state as it was.
		if (!lastKnown) {
			setState(State.SUCCESS);
		}
		notifyCallback();
	}

	/**
	 * Cancelling first stops an older lookup from delivering results, because the cancelled task's
	 * onPostExecute returns early.
	 */
	private void startLookupTask() {
		if (lookupTask != null) {
			lookupTask.cancel(true);
		}
		lookupTask = new LocationLookupTask(this, needAddress, needElevation).launch(lastLocation);
	}

	/**
	 * Writes the fix and only the first address as JSON under the preference key that
	 * loadLastLocation reads, so key names here and there must match. A failure in extras skips
	 * just the extras, a failure in the address skips just the address, and any other failure
	 * skips the whole write.
	 */
	private void saveLastLocation() {
		if (lastLocation == null) {
			return;
		}
		JSONObject json = new JSONObject();

		try {
			// location
			json.put("provider", lastLocation.getProvider());
			json.put("accuracy", lastLocation.getAccuracy());
			json.put("altitude", lastLocation.getAltitude());
			json.put("bearing", lastLocation.getBearing());
			json.put("latitude", lastLocation.getLatitude());
			json.put("longitude", lastLocation.getLongitude());
			json.put("speed", lastLocation.getSpeed());
			json.put("time", lastLocation.getTime());

			try {
				if (lastLocation.getExtras() != null) {
					json.put("extras", BundleUtils.toJson(lastLocation.getExtras()));
				}
			}
			catch (Exception e) {
				AppLog.error(TAG, e);
			}

			json.put("elapsedRealtimeNanos", lastLocation.getElapsedRealtimeNanos());

			// address

			if (addresses != null && addresses.size() > 0) {
				Address a = addresses.get(0);

				if (a != null) {
					try {
						JSONObject addr = new JSONObject();
						addr.put("language", a.getLocale().getLanguage());
						addr.put("country", a.getLocale().getCountry());

						int n = a.getMaxAddressLineIndex() + 1;

						addr.put("N", n);
						if (n > 0) {
							for (int i = 0; i < n; i++) {
								addr.put("address_line_" + i, a.getAddressLine(i));
							}
						}
						addr.put("feature_name", a.getFeatureName());
						addr.put("admin_area", a.getAdminArea());
						addr.put("sub_admin_area", a.getSubAdminArea());
						addr.put("locality", a.getLocality());
						addr.put("sub_locality", a.getSubLocality());
						addr.put("thoroughfare", a.getThoroughfare());
						addr.put("sub_thoroughfare", a.getSubThoroughfare());
						addr.put("premises", a.getPremises());
						addr.put("postal_code", a.getPostalCode());
						addr.put("country_code", a.getCountryCode());
						addr.put("country_name", a.getCountryName());
						addr.put("latitude", a.getLatitude());
						addr.put("longitude", a.getLongitude());
						addr.put("phone", a.getPhone());
						addr.put("url", a.getUrl());

						try {
							if (a.getExtras() != null) {
								addr.put("extras", BundleUtils.toJson(a.getExtras()));
							}
						}
						catch (Exception e) {
							AppLog.error(TAG, e);
						}

						json.put("address", addr);
					}
					catch (Exception e) {
						AppLog.error(TAG, e);
					}
				}
			}

			PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putString("RBActivityHelperLocation_PREF_KEY_LAST_LOC", json.toString())
				.apply();
		}
		catch (Exception e) {
			AppLog.error(TAG, e);
		}
	}

	/**
	 * If nothing better is found, the current lastLocation is used. A non-forced call reaches
	 * onLocationFound only with a location, while a forced call always does, even with null.
	 * Delivery is always marked last-known, so it never sets SUCCESS by itself.
	 */
	private void deliverBestLocation(boolean forced) {
		Pair<Location, Address> r = findBestLocation(forced);
		Location loc = r.first;
		Address addr = r.second;

		if (loc == null && lastLocation != null) {
			loc = lastLocation;
		}
		if (loc != null || forced) {
			onLocationFound(loc, addr, true);
		}
	}

	/**
	 * A fix is saved when it is live and the state is SUCCESS, or when nothing has been saved yet,
	 * so the first delivered fix of any kind seeds the store. The final flag given to the listener
	 * is true for live fixes.
	 */
	private void notifyCallback() {
		if (lastLocation != null) {
			// lastLocation != null when we get proper position or when we load stored pos
			if ((!lastKnown && getState() == State.SUCCESS) || !PreferenceManager
				.getDefaultSharedPreferences(context)
				.contains("RBActivityHelperLocation_PREF_KEY_LAST_LOC")) {
				saveLastLocation();
			}
		}
		if (listener != null) {
			listener.onLocationResult(lastLocation, addresses, getState(), !lastKnown);
		}
	}

	private void removeLocationListener() {
		if (platformListener != null) {
			try {
				LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

				if (lm != null) {
					lm.removeUpdates(platformListener);
				}
			}
			catch (SecurityException e) {
				AppLog.error(TAG, e);
			}
			catch (Exception e) {
				AppLog.error(TAG, e);
			}
			// Cleared even when removeUpdates threw, so findBestLocation stops treating the
			// platform path as active.
			platformListener = null;
		}
	}

	private void onSearchTimeout() {
		// The timeout only turns an ongoing search into FAILED; SUCCESS or STOPPED are left alone.
		if (getState() == State.SEARCHING) {
			setState(State.FAILED);
			notifyCallback();
		}
	}

	// When we cannot use Google Play Services we can still use native platform APIs.
	// This is just simplified version of full functionality using standard platform
	// APIs only.

	private void startPlatformLocationUpdates() {
		// preferGps forces the GPS provider. Otherwise the request priority is mapped to a
		// Criteria accuracy, and the best enabled provider is picked. Update frequency and
		// distance come from locationRequest, which buildApiClient creates. Any exception,
		// including a missing permission, fails the search with a forced delivery.
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = null;
			String provider = null;

			if (preferGps) {
				provider = LocationManager.GPS_PROVIDER;
			}
			else {
				criteria = new Criteria();
				if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
				}
				else {
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				}
				if (lm != null) {
					provider = lm.getBestProvider(criteria, true);
				}
			}

			// Platform fixes go through the same onLocationChanged path as fused ones; status and
			// provider events are ignored.
			platformListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					GoogleLocationHelper.this.onLocationChanged(location);
				}
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
			};

			// With no manager or no usable provider, the listener stays stored but unregistered,
			// and the call still delivers the best last-known or stored location.
			if (lm != null && provider != null) {
				lm.requestLocationUpdates(provider, locationRequest.getFastestInterval(),
					locationRequest.getSmallestDisplacement(), platformListener);
			}
			deliverBestLocation(false);
		}
		catch (SecurityException e) {
			failAndDeliver();
			AppLog.error(TAG, e);
		}
		catch (Exception e) {
			failAndDeliver();
			AppLog.error(TAG, e);
		}
	}

	//---------------------------------------------------------------------------
	//
	//	Public static
	//
	//---------------------------------------------------------------------------

	public static List<Address> reverseGeocode(Context context, double latitude, double longitude, boolean postalCode) {
		// Blocking Geocoder lookup of up to 10 addresses, so it must run off the main thread, as
		// the lookup task does. Null, not an empty list, means no result: with postalCode set,
		// only addresses having a postal code are kept, so 10 results with 3 codes return those 3,
		// and none with a code returns null. An IOException also returns null.
		try {
			Geocoder geocoder = new Geocoder(context);

			if (postalCode) {
				List<Address> a = geocoder.getFromLocation(latitude, longitude, 10);
				List<Address> ret = new ArrayList<>();

				if (a == null) { // no match or no geocoder service
					return null;
				}

				for (Address addr : a) {
					if (addr.getPostalCode() != null) {
						ret.add(addr);
					}
				}
				if (ret.size() == 0) {
					return null;
				}
				return ret;
			}
			else {
				List<Address> a = geocoder.getFromLocation(latitude, longitude, 10);
				if (a == null || a.size() == 0) {
					return null;
				}
				return a;
			}
		}
		catch (IOException e) {
			AppLog.error(e);
		}
		return null;
	}

	// Find the best last known location: fused API, platform or saved one.

	private Pair<Location, Address> findBestLocation(boolean forced) {
		// Order of sources: with permission and not forced, the fused last location if connected,
		// then the platform last-known location if the platform path is active. Then the stored
		// location, the only source that also gives an address. Finally the platform last-known
		// location if it was not tried yet. A forced call with permission therefore skips the live
		// sources and tries stored, then platform.
		Location loc = null;
		Address addr = null;
		boolean platformKnown = false;
		boolean perm = false;

		// Below API 23, permissions are granted at install, so the runtime checks are skipped;
		// otherwise both coarse and fine must be granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
			context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			perm = true;
		}

		// fused or platform location

		if (perm) {
			if (!forced && apiClient != null && apiClient.isConnected()) {
				try {
					loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
				}
				catch (SecurityException e) {
					AppLog.error(e);
				}
				catch (Exception e) {
					AppLog.error(e);
				}
			}

			if (!forced && loc == null && platformListener != null) {
				loc = getLastKnownPlatformLocation();
				platformKnown = true;
			}
		}

		// saved location

		if (loc == null) {
			LocationResult lr = loadLastLocation(context);
			if (lr != null) {
				loc = lr.location;
				addr = lr.address;
			}
		}

		// platform location (again, when not explicitly checked already)

		if (perm && loc == null && !platformKnown) {
			loc = getLastKnownPlatformLocation();
		}
		return new Pair<>(loc, addr);
	}

	/**
	 * Tries GPS, then network, then passive only when allowPassive is set; returns null when there
	 * is no manager or permission is missing.
	 */
	private Location getLastKnownPlatformLocation() {
		Location loc = null;
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null) {
					loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (loc == null && allowPassive) {
					loc = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
			}
		}
		catch (SecurityException e) {
			AppLog.error(e);
		}
		catch (Exception e) {
			AppLog.error(e);
		}
		return loc;
	}

	/**
	 * Returns null when nothing is saved. Numeric fields fall back to the defaults given here. An
	 * exception outside the nested extras and address blocks discards the whole entry, while a
	 * failed address keeps the location with a null address.
	 */
	public static LocationResult loadLastLocation(Context context) {
		String s = PreferenceManager.getDefaultSharedPreferences(context).getString("RBActivityHelperLocation_PREF_KEY_LAST_LOC", null);
		Location loc = null;
		Address addr = null;

		if (s != null) {
			try {
				JSONObject json = new JSONObject(s);
				JsonValueSource jsonhelper = new JsonValueSource(json);

				// location

				loc = new Location(jsonhelper.optString("provider"));
				loc.setAccuracy(jsonhelper.optFloat("accuracy", 0f));
				loc.setAltitude(jsonhelper.optDouble("altitude", 0.0));
				loc.setBearing(jsonhelper.optFloat("bearing", 0f));
				loc.setLatitude(jsonhelper.optDouble("latitude", 0.0));
				loc.setLongitude(jsonhelper.optDouble("longitude", 0.0));
				loc.setSpeed(jsonhelper.optFloat("speed", 0f));
				loc.setTime(jsonhelper.optLong("time", 0L));

				try {
					loc.setExtras(BundleUtils.fromJson(jsonhelper.optJSONObject("extras")));
				}
				catch (Exception e) {
					AppLog.error(TAG, e);
				}
				loc.setElapsedRealtimeNanos(jsonhelper.getLong("elapsedRealtimeNanos"));

				// addr

				try {
					JSONObject jaddr = jsonhelper.optJSONObject("address");
					if (jaddr != null) {
						JsonValueSource ja = new JsonValueSource(jaddr);
						String l = ja.optString("language");
						String c = ja.optString("country");
						// An empty saved country gives a language-only Locale.
						Locale locale = c.length() > 0 ? new Locale(l, c) : new Locale(l);

						addr = new Address(locale);

						int n = ja.getInt("N");

						if (n > 0) {
							for (int i = 0; i < n; i++) {
								addr.setAddressLine(i, ja.optString("address_line_" + i));
							}
						}
						addr.setFeatureName(ja.optString("feature_name"));
						addr.setAdminArea(ja.optString("admin_area"));
						addr.setSubAdminArea(ja.optString("sub_admin_area"));
						addr.setLocality(ja.optString("locality"));
						addr.setSubLocality(ja.optString("sub_locality"));
						addr.setThoroughfare(ja.optString("thoroughfare"));
						addr.setSubThoroughfare(ja.optString("sub_thoroughfare"));
						addr.setPremises(ja.optString("premises"));
						addr.setPostalCode(ja.optString("postal_code"));
						addr.setCountryCode(ja.optString("country_code"));
						addr.setCountryName(ja.optString("country_name"));
						addr.setLatitude(ja.getDouble("latitude"));
						addr.setLongitude(ja.getDouble("longitude"));
						addr.setPhone(ja.optString("phone"));
						addr.setUrl(ja.optString("url"));

						try {
							addr.setExtras(BundleUtils.fromJson(ja.optJSONObject("extras")));
						}
						catch (Exception e) {
							AppLog.error(e);
						}
					}
				}
				catch (Exception e) {
					AppLog.error(TAG, e);
				}
			}
			catch (Exception e) {
				AppLog.error(e);
				loc = null;
				addr = null;
			}
		}
		if (loc == null) {
			return null;
		}
		return new LocationResult(loc, addr);
	}

	/**
	 Build API client to retrieve location from specific provider (usually Google Play Services).
	 */

	private void buildApiClient() {
		// Resets the state to STOPPED so start's guard lets the new client connect. It builds the
		// client with this object as callbacks and sets the request to balanced power, a 5 s
		// interval, a 1 s fastest interval and 10 m displacement. It does not connect; start does
		// that.
		setState(State.STOPPED);
		apiClient = new GoogleApiClient.Builder(context)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(1000 * 5);
		locationRequest.setFastestInterval(1000);
		locationRequest.setSmallestDisplacement(10);
		apiClientReady = true;
	}

	/**
	 * A fix more than 2 minutes newer always wins, and one more than 2 minutes older always loses.
	 * Within that window, accuracy is a radius, so lower is better: a more accurate fix wins, and
	 * a newer fix that is not less accurate wins. A newer fix from the same provider also wins if
	 * it is worse by at most 200. For example, a fix 30 s newer with accuracy 50 against 20 gives
	 * a delta of 30 and wins only when sameProvider says the providers match.
	 */
	private static boolean isBetterLocation(Location oldLocation, Location newLocation) {
		long timeDelta;
		boolean isSignificantlyNewer;
		boolean isSignificantlyOlder;
		boolean isNewer;
		int accuracyDelta;
		boolean isLessAccurate, isMoreAccurate, isSignificantlyLessAccurate, isFromSameProvider;

		if (oldLocation == null) {
			return true;
		}

		timeDelta = newLocation.getTime() - oldLocation.getTime();
		isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		}

		if (isSignificantlyOlder) {
			return false;
		}

		// The accuracy difference is truncated to an int, so differences below 1 count as equal.
		accuracyDelta = (int)(newLocation.getAccuracy() - oldLocation.getAccuracy());
		isLessAccurate = accuracyDelta > 0;
		isMoreAccurate = accuracyDelta < 0;
		isSignificantlyLessAccurate = accuracyDelta > 200;

		isFromSameProvider = DimenUtils.sameProvider(newLocation.getProvider(), oldLocation.getProvider(), true);

		if (isMoreAccurate) {
			return true;
		}
		else if (isNewer && !isLessAccurate) {
			return true;
		}
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Disabled means no manager, no enabled providers, or only the passive provider enabled.
	 */
	public static boolean isLocationDisabled(Context context) {
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm != null ? lm.getProviders(true) : null;

		return providers == null || providers.size() == 0 || (providers.size() == 1 && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER));
	}

	//---------------------------------------------------------------------------
	//
	//	Public
	//
	//---------------------------------------------------------------------------

	public final void onLocationFound(Location loc, @Nullable Address addr, boolean lastKnown) {
		// All fixes end here, with lastKnown true for cached or stored values. A null live fix
		// marks FAILED; either way, null is reported to the listener. A fix at exactly 0,0 is
		// dropped with no callback. A given address is used only when the fix replaces
		// lastLocation.
		if (loc == null) {
			if (!lastKnown) {
				setState(State.FAILED);
			}
			notifyCallback();
		}
		else {
			if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
				// ignore 0,0 positions
				return;
			}

			if (lastLocation == null || isBetterLocation(lastLocation, loc)) {
				lastLocation = loc;
				addresses = null;
				if (addr != null) {
					addresses = Collections.singletonList(addr);
				}
			}
			boolean dataReady = true;

			if (needAddress && addresses == null) {
				dataReady = false;
			}
			if (needElevation && !lastLocation.hasAltitude()) {
				dataReady = false;
			}
			this.lastKnown = lastKnown;
			permissionDialogShown = false;
			// Missing data is looked up only when online; offline, the incomplete result is
			// delivered at once.
			if (!dataReady && DimenUtils.isOnline(context)) {
				startLookupTask();
			}
			else {
				if (!this.lastKnown) {
					setState(State.SUCCESS);
				}
				notifyCallback();
			}
		}
	}

	/**
	 * Asks through the once-only flow, so a second call after a denial shows the explanation
	 * dialog instead of prompting again.
	 */
	@Override
	public void requestPermission(Activity activity, int requestCode) {
		requestLocationPermission(activity, requestCode, false);
	}

	/**
	 * A stopped helper stays stopped. A listener update is sent only when the state differs
	 * afterwards: for example, SUCCESS before and SEARCHING after sends one update with the kept
	 * lastLocation.
	 */
	public void restartSearch() {
		State curState = getState();
		boolean start = getState() != State.STOPPED;

		stop();
		if (start) {
			start();
		}
		if (getState() != curState) { // start when unknown may fail immediately
			notifyCallback();
		}
	}

	/**
	 * With sure set, the once-only flags are cleared. Without permission, it first makes the
	 * system request, and on a later call shows a denial dialog if none is showing. With
	 * permission, it warns when device location is off. Each dialog sets permissionDialogShown so
	 * repeated calls do not stack dialogs, and the dialogs are built on the activity's UI thread.
	 */
	public void requestLocationPermission(final Activity activity, int requestCode, boolean sure) {
		if (sure) {
			permissionRequested = false;
			permissionDialogShown = false;
		}
		permissionRequestCode = requestCode;

		boolean permissionsGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
			(context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		if (!permissionsGranted) {
			if (!permissionRequested) {
				permissionRequested = true;
				permissionDialogShown = true;
				activity.requestPermissions(new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
				}, requestCode);
				return;
			}
			else if (!permissionDialogShown) {
				permissionDialogShown = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(activity)
							.setTitle(R.string.error)
							.setMessage(R.string.error_location_permission_denied)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					}
				});
				return;
			}
		}
		if (!permissionDialogShown) {
			if (isDeviceLocationDisabled()) {
				permissionDialogShown = true;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(activity)
							.setTitle(R.string.error)
							.setMessage(R.string.error_location_providers_disabled)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					}
				});
			}
		}
	}

	/**
	 * location must be non-null; its coordinates are passed to reverseGeocode.
	 */
	public static List<Address> reverseGeocodeLocation(Context context, Location location, boolean postalCode) {
		return reverseGeocode(context, location.getLatitude(), location.getLongitude(), postalCode);
	}

	public boolean isDeviceLocationDisabled() {
		return isLocationDisabled(context);
	}

	//---------------------------------------------------------------------------
	//
	//	LocationHelper
	//
	//---------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Play services resolution started with SERVICE_REQUEST_NOTIFICATION_CODE is
		// handled; on success, the search restarts so a fresh client connects.
		if (requestCode == SERVICE_REQUEST_NOTIFICATION_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				restartSearch();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, which is coarse location, as it is requested
		// first. A denial is just logged and leaves the state unchanged.
		if (requestCode == permissionRequestCode) {
			permissionDialogShown = false;
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppLog.info(TAG, "Location permission granted");
				restartSearch();
			}
			else {
				AppLog.info(TAG, "Location permission denied");
			}
		}
	}

	@Override
	public void start() {
		// Repeated calls while a search is running and the client is connected or connecting are
		// ignored.
		if (!apiClientReady || apiClient == null) {
			buildApiClient();
		}
		if (state != State.STOPPED && (apiClient.isConnected() || apiClient.isConnecting())) {
			AppLog.warning(TAG, "startSearch called from state: " + getState());
			return;
		}
		boolean permissionsGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
			context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		if (permissionsGranted) {
			// The state becomes SEARCHING before connecting. With location off, FAILED is reported
			// at once, but the connection continues, so a later fix can still arrive.
			setState(State.SEARCHING);
			apiClient.connect();
			if (isDeviceLocationDisabled()) {
				// no enabled providers: report the failure right away
				setState(State.FAILED);
				notifyCallback();
			}
			// The handler is cleared on each start so only the latest timeout is pending; a
			// timeout of zero or less cancels timeouts and drops the handler.
			if (searchTimeout > 0) {
				if (handler == null) {
					// Handler() binds to the calling thread's Looper, so start must be called on a
					// thread that has one, normally the main thread.
					handler = new Handler();
				}
				else {
					handler.removeCallbacksAndMessages(null);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onSearchTimeout();
					}
				}, searchTimeout);
			}
			else if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
		else {
			failAndDeliver();
		}
	}

	@Override
	public void stop() {
		// Cancelling the lookup prevents a late onGeocodeResult. lastLocation and addresses are
		// kept, so a later forced delivery can still fall back to them.
		setState(State.STOPPED);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (lookupTask != null) {
			lookupTask.cancel(true);
		}
		if (apiClient != null) {
			try {
				if (apiClient.isConnected()) {
					// Fused updates can only be removed while connected; disconnect then also ends
					// a connection still in progress.
					LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				}
				// Also ends a connection still in progress, so no callback arrives after stop.
				apiClient.disconnect();
			}
			catch (SecurityException e) {
				AppLog.error(TAG, e);
			}
			catch (Exception e) {
				AppLog.error(TAG, e);
			}
		}
		removeLocationListener();
		apiClient = null;
		apiClientReady = false;
	}

	//---------------------------------------------------------------------------
	//
	//	ConnectionCallbacks
	//
	//---------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle bundle) {
		// With apiClient null, the platform path is used. Otherwise the platform listener is
		// removed so only fused updates feed onLocationChanged, then the best last-known location
		// is delivered without forcing.
		if (apiClient == null) {
			startPlatformLocationUpdates();
			return;
		}
		removeLocationListener();
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			deliverBestLocation(false);
		}
		catch (SecurityException e) {
			failAndDeliver();
			AppLog.error(e);
		}
		catch (Exception e) {
			failAndDeliver();
			AppLog.error(e);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	//---------------------------------------------------------------------------
	//
	//	OnConnectionFailedListener
	//
	//---------------------------------------------------------------------------

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// A resolvable error goes to the user, through a dialog when the activity is still alive
		// or through the resolution intent otherwise, and its result comes back via
		// onActivityResult. In every case the platform fallback starts, so a location can still
		// arrive meanwhile.
		if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
			if (activityRef.get() != null) {
				Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activityRef.get(), connectionResult.getErrorCode(), SERVICE_REQUEST_NOTIFICATION_CODE);
				if (dialog != null) {
					dialog.show();
				}
			}
			else {
				// Without an activity, send the resolution intent instead.
				PendingIntent pendingIntent = GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(
					context, connectionResult.getErrorCode(), SERVICE_REQUEST_NOTIFICATION_CODE);

				if (pendingIntent != null) {
					try {
						pendingIntent.send();
					}
					catch (Exception e) {
						AppLog.error(e);
					}
				}
			}
		}
		// fall back to the platform location API
		startPlatformLocationUpdates();
	}

	//---------------------------------------------------------------------------
	//
	//	LocationListener
	//
	//---------------------------------------------------------------------------

	@Override
	public final void onLocationChanged(Location location) {
		// Fused and platform updates both arrive here as live fixes.
		onLocationFound(location, null, false);
	}

	//---------------------------------------------------------------------------
	//
	//	LocationLookupTask
	//
	//---------------------------------------------------------------------------

	private static class LocationLookupTask extends AppAsyncTask<Location, Void, Void> {
		/**
		 * Static and holding the helper weakly, so a pending lookup does not keep the helper
		 * alive. Results are stored in fields by doInBackground and read by onPostExecute on the
		 * main thread. The need flags are copied when the task is created.
		 */
		private List<Address> addresses;
		private Double elevation;
		private boolean needAddress, needElevation;
		private WeakReference<GoogleLocationHelper> helper;

		public LocationLookupTask(GoogleLocationHelper helper, boolean addr, boolean elev) {
			needAddress = addr;
			needElevation = elev;
			this.helper = new WeakReference<>(helper);
		}

		/**
		 * Sends a GET with the coordinates to the elevation web service, reads the whole body, and
		 * parses the text between the first elevation tags as a double; a body containing
		 * <elevation>123.4</elevation> yields 123.4. No body, no tag, or any exception gives null.
		 */
		private Double fetchElevation(Location loc) {
			Reader reader = null;
			try {
				OkHttpClient client = new OkHttpClient();
				String url = "https://maps.googleapis.com/maps/api/elevation/xml?locations=" + loc.getLatitude() +
					"," + loc.getLongitude() + "&sensor=true";
				Request request = new Request.Builder()
					.url(url)
					.build();

				Response response = client.newCall(request).execute();
				ResponseBody body = response.body();
				Double elevation = null;

				if (body != null) {
					reader = body.charStream();
					StringBuilder sb = new StringBuilder();
					int c;

					while ((c = reader.read()) != -1) {
						sb.append((char)c);
					}
					if (sb.indexOf("<elevation>") != -1) {
						elevation = Double.parseDouble(sb.substring(sb.indexOf("<elevation>") + "<elevation>".length(), sb.indexOf("</elevation>")));
					}
				}
				return elevation;
			}
			catch (Exception e) {
				// elevation stays unknown
			}
			finally {
				IoUtils.closeQuietly(reader);
			}
			return null;
		}

		@Override
		protected Void doInBackground(Location... locations) {
			// Only the first location is used. Cancellation is checked again after geocoding, so a
			// cancelled task skips the network call, and elevation is fetched only when the fix
			// has no altitude.
			GoogleLocationHelper helper = this.helper.get();

			if (isCancelled() || helper == null) {
				return null;
			}

			Location loc = locations[0];

			if (needAddress) {
				addresses = GoogleLocationHelper.reverseGeocodeLocation(helper.context, loc, false);
			}
			if (isCancelled()) {
				return null;
			}
			if (needElevation && !loc.hasAltitude()) {
				elevation = fetchElevation(loc);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Results are dropped when the task was cancelled or the helper is gone. Otherwise
			// they are passed on as they are, with addresses null when they were not requested.
			GoogleLocationHelper helper = this.helper.get();

			if (isCancelled() || helper == null) {
				return;
			}
			helper.onGeocodeResult(addresses, elevation);
		}
	}
}
