package model;

/**
 * A product sold with a booking. price is the server's text, e.g. "3"; quantity is what the user
 * picks (0 by default).
 */
public class Product {
	public Integer id;
	public String name;
	public String price;
	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * The price as a number; 0 when there is none.
	 */
	public double price() {
		return price == null ? 0 : Double.parseDouble(price);
	}
}
