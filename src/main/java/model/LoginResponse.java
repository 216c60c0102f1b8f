package model;

/**
 * Answer to login and register. needsMerge is 1 when the server merged another account's
 * appointments into this one, so the home screen tells the user.
 */
public class LoginResponse extends TokenResponse {
	public Integer needsMerge;
}
