package model;

/**
 * The part of a login or registration answer that MyApp.saveToken keeps: the session token sent
 * with every later call.
 */
public class TokenResponse {
	public String token;
}
