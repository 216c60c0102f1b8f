package v;

/**
 * Answer to a device registration. The app reads nothing from it: a successful answer is the
 * result.
 */
public class RegisterResponse {
}
