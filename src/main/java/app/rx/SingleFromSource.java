/*
 * Presents a CompletableSource as a Single by wrapping each SingleObserver in
 * ObserverAdapters.ForwardingObserver before subscribing to the source. What value or error the
 * Single delivers is decided by that adapter.
 */
package app.rx;

import app.observers.ObserverAdapters;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

public final class SingleFromSource<T> extends Single<T> {

	final CompletableSource source;

	public SingleFromSource(CompletableSource source) {
		this.source = source;
	}

	@Override
	protected void subscribeActual(SingleObserver<? super T> observer) {
		this.source.subscribe(new ObserverAdapters.ForwardingObserver<>(observer));
	}
}
