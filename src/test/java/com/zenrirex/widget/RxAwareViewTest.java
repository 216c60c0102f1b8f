/*
 * Attaches an RxAwareView to a window, detaches it and attaches it again, recording each value the
 * view delivers. The view must subscribe to its Single again on every attach.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.zenrirex.mikvahcloud.TestSupport;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxAwareViewTest {

	@After
	public void tearDown() {
		TestSupport.close();
	}

	@Test
	public void resubscribesOnEachAttach() throws Exception {
		Activity activity = TestSupport.start(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		RxAwareView view = new RxAwareView(activity, null);
		AtomicInteger calls = new AtomicInteger();
		List<Integer> values = new ArrayList<>();

		// fromCallable runs the callable once per subscription, so the values count subscriptions:
		// 1, then 2.
		view.subscribe(Single.fromCallable(calls::incrementAndGet), values::add);
		root.addView(view);
		TestSupport.await(() -> values.size() >= 1);
		// Detaching and reattaching must start a new subscription; one reused result would leave
		// values at [1].
		root.removeView(view);
		root.addView(view);
		TestSupport.await(() -> values.size() >= 2);

		assertEquals(List.of(1, 2), values);
	}
}
