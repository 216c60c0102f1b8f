package o;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Fires once for every push message received, whether or not it showed a notification.
 */
public final class NotificationEvents {

	public static final Subject<Boolean> messageReceived = PublishSubject.<Boolean>create().toSerialized();

	private NotificationEvents() {
	}
}
