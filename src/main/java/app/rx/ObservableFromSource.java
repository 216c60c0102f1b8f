/*
 * Presents any CompletableSource as a Completable. Each subscription hands the observer straight
 * to the source, so completion, errors and disposal are exactly the source's own.
 */
package app.rx;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;

public final class ObservableFromSource extends Completable {

	final CompletableSource source;

	public ObservableFromSource(CompletableSource source) {
		this.source = source;
	}

	@Override
	protected void subscribeActual(CompletableObserver observer) {
		source.subscribe(observer);
	}
}
