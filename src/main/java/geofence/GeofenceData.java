package geofence;

import java.util.Date;

import util.DateFormats;

/**
 * One appointment's geofence: where the mikvah is and when a hit there counts as a check-in.
 * GeofenceRepository stores it as JSON (Gson), and its transition intent carries it the same way.
 */
public class GeofenceData {

	public Integer id;
	public Double latitude;
	public Double longitude;
	public long startMillis;
	public long endMillis;
	/**
	 * Set once the server has accepted a check-in for this appointment.
	 */
	public boolean checkedIn;

	public GeofenceData(Integer id, Double latitude, Double longitude, long startMillis, long endMillis) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	/**
	 * The check-in window is the one DateFormats.isCheckInWindow checks, around the start.
	 */
	public Date getCheckInDate() {
		return new Date(startMillis - DateFormats.CHECK_IN_WINDOW_MS);
	}

	public Date getExpireDate() {
		return new Date(startMillis + DateFormats.CHECK_IN_WINDOW_MS);
	}
}
