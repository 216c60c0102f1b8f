package app.rx;

import io.reactivex.rxjava3.core.b_2;
import io.reactivex.rxjava3.core.c_2;
import io.reactivex.rxjava3.core.d_2;

public final class ObservableFromSource extends b_2 {

	final d_2 source;

	public ObservableFromSource(d_2 source) {
		this.source = source;
	}

	/**
	 * Each subscriber's observer goes to the source unchanged, with no wrapping.
	 */
	@Override
	protected void c(c_2 observer) {
		source.a(observer);
	}
}
