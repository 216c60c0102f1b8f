package response;

/**
 * Answer to an automatic check-in, a password change and a privacy update. The app reads nothing
 * from it: a successful answer is the result.
 */
public class CheckInResponse {
}
