package util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date formats, in the device's time zone, and the check-in window.
 */
public final class DateFormats {

	/** For the booking summary, e.g. "Tuesday, March 5, 2024". */
	public static final DateFormat displayDate = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
	/** The day sent to the server, e.g. "2024-03-05"; also the time-options cache key. */
	public static final DateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/** An appointment row's date, e.g. "Tue, Mar 5, 2024". */
	public static final DateFormat date = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
	/** An appointment row's times, e.g. "7:30 PM". */
	public static final DateFormat time = new SimpleDateFormat("h:mm a", Locale.getDefault());

	/**
	 * Check-in opens this long before an appointment's start and closes this long after it. The
	 * geofence check-in uses the same window (GeofenceData's check-in and expire dates).
	 */
	public static final long CHECK_IN_WINDOW_MS = 60 * 60 * 1000L;

	private DateFormats() {
	}

	/**
	 * Whether now is inside the check-in window of an appointment starting at start, both bounds
	 * included. A null start is never inside.
	 */
	public static boolean isCheckInWindow(Date start) {
		return start != null && Math.abs(System.currentTimeMillis() - start.getTime()) <= CHECK_IN_WINDOW_MS;
	}
}
