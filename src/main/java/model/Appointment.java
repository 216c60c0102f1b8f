package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A booked appointment. startTime and endTime are ISO 8601 with the offset, e.g.
 * "2026-12-17T19:30:00-05:00". checkedIn is a check-in from the app, checkedInRemote one made at
 * the mikvah. Appointments are equal when their ids are.
 */
public class Appointment {
	public Integer id;
	public int mikvahId;
	public String mikvahName;
	public String title;
	public String address;
	public Double latitude;
	public Double longitude;
	public String startTime;
	public String endTime;
	public String service;
	public String serviceName;
	public String price;
	public String paymentCardId;
	public String feeAmount;
	public String feeTax;
	public String feeTotal;
	public String confirmationNum;
	public String confirmationText;
	public String checkInNote;
	public boolean cancelled;
	public boolean canEdit;
	public boolean canShowPrice;
	public boolean checkedIn;
	public boolean checkedInRemote;

	public Date getStart() {
		return parse(startTime);
	}

	public Date getEnd() {
		return parse(endTime);
	}

	/**
	 * The day of the start, at midnight.
	 */
	public Date getDate() {
		Date start = getStart();
		if (start == null) {
			return null;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(start);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	public long getStartMillis() {
		Date start = getStart();
		return start == null ? 0 : start.getTime();
	}

	public long getEndMillis() {
		Date end = getEnd();
		return end == null ? 0 : end.getTime();
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Appointment && id != null && id.equals(((Appointment) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
