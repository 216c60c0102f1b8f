package app.observers;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public final class ObserverAdapters {

	private ObserverAdapters() {
	}

	/**
	 * Hands a completable source's events on to a SingleObserver. The completion carries no
	 * value, and a Single may not succeed with null, so it arrives as a NullPointerException.
	 */
	public static final class ForwardingObserver<T> implements CompletableObserver {

		final SingleObserver<? super T> observer;

		public ForwardingObserver(SingleObserver<? super T> observer) {
			this.observer = observer;
		}

		@Override
		public void onSubscribe(Disposable d) {
			observer.onSubscribe(d);
		}

		@Override
		public void onComplete() {
			observer.onError(new NullPointerException("The value supplied is null"));
		}

		@Override
		public void onError(Throwable e) {
			observer.onError(e);
		}
	}
}
