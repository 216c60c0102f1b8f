/*
 * Checks the two shims that wrap a Completable. ObservableFromSource passes both completion and
 * errors through. SingleFromSource passes errors through but turns plain completion into a
 * NullPointerException, since completion carries no value.
 */
package app.rx;

import io.reactivex.rxjava3.core.Completable;

import org.junit.Test;

public class RxShimsTest {

	@Test
	public void completableSourceIsPassedThrough() {
		new ObservableFromSource(Completable.complete()).test().assertComplete();
		IllegalStateException error = new IllegalStateException();
		new ObservableFromSource(Completable.error(error)).test().assertError(error);
	}

	@Test
	public void singleGetsTheSourceErrorOrANullValueError() {
		IllegalStateException error = new IllegalStateException();
		new SingleFromSource<String>(Completable.error(error)).test().assertError(error);
		new SingleFromSource<String>(Completable.complete()).test().assertError(NullPointerException.class);
	}
}
