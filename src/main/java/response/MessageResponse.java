package response;

/**
 * A titled message from the server, e.g. the phone verification options.
 */
public class MessageResponse {
	public String title;
	public String body;
}
