package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What a mikvah offers for booking: its dates, services, products, donation and payment choices,
 * and the user's saved cards. payInPerson is 1 when paying at the mikvah is allowed.
 */
public class Availability {
	public String note;
	public List<AvailableDate> availableDates;
	public Integer payInPerson;
	public String payInPersonNote;
	public List<PaymentCard> cards;
	public String donationPrompt;
	public String donationMode;
	public List<Service> services;
	public ArrayList<Product> products;

	/**
	 * One date, as "yyyy-MM-dd"; booked dates are in the range but cannot be picked. Dates sort
	 * in calendar order.
	 */
	public static class AvailableDate implements Comparable<AvailableDate> {
		public String date;
		public boolean booked;

		public Date getDate() {
			try {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			} catch (ParseException e) {
				return null;
			}
		}

		@Override
		public int compareTo(AvailableDate other) {
			// the ISO form sorts as the dates do
			return date.compareTo(other.date);
		}
	}
}
