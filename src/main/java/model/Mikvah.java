package model;

import java.util.List;

/**
 * A mikvah as the search returns it; distance is in miles from the searched point. Mikvahs are
 * equal when their ids are.
 */
public class Mikvah {
	public int id;
	public String name;
	public String address;
	public String phone;
	public String contactName;
	public String email;
	public String website;
	public String distance;
	public DonationSettings donationSettings;

	@Override
	public boolean equals(Object o) {
		return o instanceof Mikvah && ((Mikvah) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Each option is an amount ("18"), "0" for none or "other" for a typed amount.
	 */
	public static class DonationSettings {
		public List<String> donationOptions;
	}
}
