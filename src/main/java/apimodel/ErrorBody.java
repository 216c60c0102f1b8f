package apimodel;

/**
 * The body the server sends with an error (and with a forgot-password answer): a message for the
 * user.
 */
public class ErrorBody {
	public String message;
}
