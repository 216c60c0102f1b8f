package com.zenrirex.mikvahcloud.geofencing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.zenrirex.mikvahcloud.MyApp;
import com.zenrirex.mikvahcloud.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiClient;
import geofence.GeofenceData;
import geofence.GeofenceRepositoryTest;
import model.Appointment;

/**
 * A geofence hit delivered to the receiver and run by the job service (Robolectric runs no
 * JobScheduler jobs, so the test runs the enqueued intent), checking in on the server stub.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsJobIntentServiceTest {
	private static final String TRANSITION = "com.google.android.location.intent.extra.transition";
	private static final long HOURS_3 = 3 * 3600 * 1000L;

	private static Appointment seedAppointment(MyApp app) throws Exception {
		return ApiClient.get(app).getAppointments().execute().body().get(0);
	}

	private static GeofenceData fence(Appointment appointment, long start) {
		return new GeofenceData(appointment.id, appointment.latitude, appointment.longitude, start, start + 1800000);
	}

	private static Intent hit(MyApp app, GeofenceData data) {
		return new Intent(app, GeofenceBroadcastReceiver.class).setAction("ACTION_GEOFENCING_TRANSITION")
				.putExtra("json_data", new Gson().toJson(data)).putExtra(TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
	}

	@Test
	public void hitChecksInOnlyInsideTheWindowWithExpressCheckInOn() throws Exception {
		TestSupport.startServer();
		TestSupport.logIn();
		MyApp app = TestSupport.app();
		Appointment seed = seedAppointment(app); // starts in 30 minutes
		GeofenceTransitionsJobIntentService service = Robolectric.setupService(GeofenceTransitionsJobIntentService.class);

		// before and after the window, and inside it with express check-in off: nothing is sent
		long now = System.currentTimeMillis();
		service.onHandleWork(hit(app, fence(seed, now + HOURS_3)));
		service.onHandleWork(hit(app, fence(seed, now - HOURS_3)));
		app.getPrefs().expressCheckIn.set(false);
		service.onHandleWork(hit(app, fence(seed, seed.getStartMillis())));
		TestSupport.settle();
		assertFalse(seedAppointment(app).checkedIn);

		// the fence as home adds it; a reboot drops its registration and the boot broadcast restores it
		app.getPrefs().expressCheckIn.set(true);
		app.getSession().addGeofence(fence(seed, seed.getStartMillis()));
		GeofenceRepositoryTest.registered(app, seed.id).cancel();
		service.onHandleWork(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(GeofenceRepositoryTest.registered(app, seed.id));

		// Play services fires that intent on a dwell: the receiver enqueues it, the job checks in and marks the fence
		Intent fired = new Intent(shadowOf(GeofenceRepositoryTest.registered(app, seed.id)).getSavedIntent())
				.putExtra(TRANSITION, Geofence.GEOFENCE_TRANSITION_DWELL);
		new GeofenceBroadcastReceiver().onReceive(app, fired);
		assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(573));
		service.onHandleWork(fired);
		TestSupport.await(() -> GeofenceRepositoryTest.stored(app).get(seed.id).checkedIn);
		assertTrue(seedAppointment(app).checkedIn);
	}
}
