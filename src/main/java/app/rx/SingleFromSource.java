package app.rx;

import app.observers.ObserverAdapters;

import io.reactivex.rxjava3.core.d_2;
import io.reactivex.rxjava3.core.t_2;
import io.reactivex.rxjava3.core.z_2;

public final class SingleFromSource<T> extends t_2<T> {

	final d_2 source;

	public SingleFromSource(d_2 source) {
		this.source = source;
	}

	/**
	 * Each subscription wraps the observer in ObserverAdapters.ForwardingObserver before handing
	 * it to the source.
	 */
	@Override
	protected void subscribeActual(z_2<? super T> observer) {
		this.source.a(new ObserverAdapters.ForwardingObserver<>(observer));
	}
}
