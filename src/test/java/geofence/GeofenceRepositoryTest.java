package geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrirex.mikvahcloud.ActivityMain;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.TestSupport;
import com.zenrirex.mikvahcloud.geofencing.GeofenceBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import api.ApiClient;
import model.Appointment;

/**
 * The appointments' geofences as home keeps them (ActivityMain.updateGeofences on MyApp's session),
 * and their registration again from storage after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRepositoryTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	/** The fences in the repository's store. */
	public static Map<Integer, GeofenceData> stored(Context context) {
		String json = context.getSharedPreferences("geofences", Context.MODE_PRIVATE).getString("fences", "[]");
		Map<Integer, GeofenceData> fences = new TreeMap<>();
		for (GeofenceData data : new Gson().<List<GeofenceData>>fromJson(json, new TypeToken<List<GeofenceData>>() {}.getType())) {
			fences.put(data.id, data);
		}
		return fences;
	}

	/** The fence's registered transition intent to the receiver, or null. */
	public static PendingIntent registered(Context context, int id) {
		Intent intent = new Intent(context, GeofenceBroadcastReceiver.class).setAction("ACTION_GEOFENCING_TRANSITION");
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
	}

	@Test
	public void homeKeepsTheFencesInStepAndARestartRestoresThem() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		MyApp app = TestSupport.app();
		Appointment seed = ApiClient.get(app).getAppointments().execute().body().get(0);
		ActivityMain activity = TestSupport.start(ActivityMain.class);
		TestSupport.await(() -> stored(app).containsKey(seed.id));
		assertNotNull(registered(app, seed.id));

		// 105 and 108 kept, 106 cancelled, 107 without a position: the seed's fence goes too
		ArrayList<Appointment> list = new ArrayList<>();
		for (int id = 105; id <= 108; id++) {
			Appointment appointment = new Gson().fromJson(new Gson().toJson(seed), Appointment.class);
			appointment.id = id;
			list.add(appointment);
		}
		list.get(1).cancelled = true;
		list.get(2).latitude = null;
		activity.updateGeofences(list);
		assertEquals(Arrays.asList(105, 108), new ArrayList<>(stored(app).keySet()));

		// a checked-in fence stays so when home adds it again
		app.getSession().markCheckedIn(105);
		activity.updateGeofences(list);
		assertTrue(stored(app).get(105).checkedIn);

		// a restart drops the registrations; the store registers the fences not checked in again
		for (int id : new int[] {seed.id, 105, 108}) {
			registered(app, id).cancel();
		}
		new GeofenceRepository(app).restore();
		assertNotNull(registered(app, 108));
		assertNull(registered(app, 105));
		assertNull(registered(app, seed.id));
	}
}
