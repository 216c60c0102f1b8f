package response;

/**
 * Answer to removing or cancelling an appointment: the server's message for the user.
 */
public class ApiMessage {
	public String message;
}
