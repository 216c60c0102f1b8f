package model;

/**
 * A saved card. brand is the display name ("Visa"), cardType the icon key ("cc-visa"). Cards are
 * equal when their ids are.
 */
public class PaymentCard {
	public String id;
	public String title;
	public String brand;
	public String cardType;
	public String last4;

	@Override
	public boolean equals(Object o) {
		return o instanceof PaymentCard && id != null && id.equals(((PaymentCard) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
