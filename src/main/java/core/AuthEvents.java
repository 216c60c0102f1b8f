package core;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Login state changes: true after a login stores its token, false after a logout.
 */
public final class AuthEvents {

	public static final Subject<Boolean> loginChanged = PublishSubject.<Boolean>create().toSerialized();

	private AuthEvents() {
	}
}
