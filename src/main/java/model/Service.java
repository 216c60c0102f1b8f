package model;

/**
 * A bookable service. The price is the server's text, e.g. "25"; a service is paid when it parses
 * to more than zero.
 */
public class Service {
	public Integer id;
	public String name;
	public String price;

	public boolean isPaid() {
		try {
			return price != null && Double.parseDouble(price) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
