package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrirex.mikvahcloud.geofencing.GeofenceBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import l.BoolPref;
import l.PrefsBase;
import util.AppLog;

/**
 * The app's session store: the geofences of the user's appointments and the local privacy
 * setting. Fences are kept in SharedPreferences (as Gson JSON), so restore() can register them
 * again after a reboot. Each one is registered with Play services with its own PendingIntent to
 * GeofenceBroadcastReceiver, whose intent carries the fence as JSON in the "json_data" extra.
 * Without Play services the registration fails and is only logged; the store is kept all the same.
 */
public class GeofenceRepository {

	private static final String TAG = "GeofenceRepository";
	private static final String KEY_FENCES = "fences";
	private static final float RADIUS_METERS = 150;
	private static final int LOITERING_DELAY_MS = 60 * 1000;

	public final Preferences preferences;
	private final Context context;
	private final SharedPreferences store;
	private final Gson gson = new Gson();
	private final Map<Integer, GeofenceData> fences = new LinkedHashMap<>();

	public GeofenceRepository(Context context) {
		this.context = context.getApplicationContext();
		preferences = new Preferences(this.context);
		store = this.context.getSharedPreferences("geofences", Context.MODE_PRIVATE);
		List<GeofenceData> saved = gson.fromJson(store.getString(KEY_FENCES, "[]"), new TypeToken<List<GeofenceData>>() {}.getType());
		for (GeofenceData data : saved) {
			fences.put(data.id, data);
		}
	}

	/**
	 * Adding a fence again replaces it; a fence already checked in stays so and is not registered
	 * again.
	 */
	public synchronized void addGeofence(GeofenceData data) {
		GeofenceData old = fences.get(data.id);
		data.checkedIn = old != null && old.checkedIn;
		fences.put(data.id, data);
		save();
		if (!data.checkedIn) {
			register(data);
		}
	}

	public synchronized void removeAllGeofences() {
		unregister(new ArrayList<>(fences.keySet()));
		fences.clear();
		save();
	}

	public synchronized void removeGeofencesExcept(List<Integer> keepIds) {
		List<Integer> gone = new ArrayList<>(fences.keySet());
		gone.removeAll(keepIds);
		unregister(gone);
		fences.keySet().removeAll(gone);
		save();
	}

	/**
	 * Marks the fence checked in and stops its hits.
	 */
	public synchronized void markCheckedIn(Integer id) {
		GeofenceData data = fences.get(id);
		if (data != null) {
			data.checkedIn = true;
			save();
		}
		unregister(Collections.singletonList(id));
	}

	/**
	 * Registers the stored fences again (registrations do not survive a reboot).
	 */
	public synchronized void restore() {
		for (GeofenceData data : fences.values()) {
			if (!data.checkedIn) {
				register(data);
			}
		}
	}

	/**
	 * Logout: every fence goes, and the session's preferences with them.
	 */
	public synchronized void clear() {
		removeAllGeofences();
		preferences.privacyEnabled.set(null);
	}

	private void save() {
		store.edit().putString(KEY_FENCES, gson.toJson(new ArrayList<>(fences.values()))).apply();
	}

	private PendingIntent transitionIntent(GeofenceData data) {
		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class)
			.setAction("ACTION_GEOFENCING_TRANSITION")
			.putExtra("json_data", gson.toJson(data));
		// One request code per fence, so each keeps its own extra.
		return PendingIntent.getBroadcast(context, data.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A fence whose check-in window is over is not registered; one registered earlier lapses when
	 * the window closes.
	 */
	private void register(GeofenceData data) {
		long duration = data.getExpireDate().getTime() - System.currentTimeMillis();
		if (duration <= 0) {
			return;
		}
		Geofence fence = new Geofence.Builder()
			.setRequestId(String.valueOf(data.id))
			.setCircularRegion(data.latitude, data.longitude, RADIUS_METERS)
			.setExpirationDuration(duration)
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
			.setLoiteringDelay(LOITERING_DELAY_MS)
			.build();
		GeofencingRequest request = new GeofencingRequest.Builder()
			.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL)
			.addGeofence(fence)
			.build();
		try {
			LocationServices.getGeofencingClient(context).addGeofences(request, transitionIntent(data))
				.addOnFailureListener(e -> AppLog.error(TAG, "Geofence " + data.id + " not registered", e));
		}
		catch (Exception e) {
			// SecurityException without the location permission
			AppLog.error(TAG, "Geofence " + data.id + " not registered", e);
		}
	}

	private void unregister(List<Integer> ids) {
		if (ids.isEmpty()) {
			return;
		}
		List<String> requestIds = new ArrayList<>();
		for (Integer id : ids) {
			requestIds.add(String.valueOf(id));
		}
		try {
			LocationServices.getGeofencingClient(context).removeGeofences(requestIds)
				.addOnFailureListener(e -> AppLog.error(TAG, "Geofences " + requestIds + " not removed", e));
		}
		catch (Exception e) {
			AppLog.error(TAG, "Geofences " + requestIds + " not removed", e);
		}
	}

	/**
	 * The session's local settings.
	 */
	public static class Preferences extends PrefsBase {
		final BoolPref privacyEnabled = new BoolPref(this, "PREF_KEY_PRIVACY_ENABLED");

		Preferences(Context context) {
			super(context);
		}

		public boolean isPrivacyEnabled() {
			return privacyEnabled.get();
		}

		public void setPrivacyEnabled(boolean enabled) {
			privacyEnabled.set(enabled);
		}
	}
}
