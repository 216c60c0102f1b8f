package model;

/**
 * The user's account. phoneVerification is set while the phone still needs verifying and empty
 * once it is verified; privacy is 1 when appointments are shown.
 */
public class Account {
	public String name;
	public String email;
	public String phone;
	public String address;
	public String phoneVerification;
	public int privacy;
}
