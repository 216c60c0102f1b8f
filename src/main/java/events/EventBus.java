package events;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * App-wide signal that appointment data changed outside a screen (e.g. a geofence check-in).
 */
public final class EventBus {

	public static final Subject<Boolean> updates = PublishSubject.<Boolean>create().toSerialized();

	private EventBus() {
	}
}
