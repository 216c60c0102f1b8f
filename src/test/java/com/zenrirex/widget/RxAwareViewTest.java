package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxAwareViewTest {

	private static void awaitSize(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 200 && list.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resubscribesOnEachAttach() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		RxAwareView view = new RxAwareView(activity, null);
		AtomicInteger calls = new AtomicInteger();
		List<Integer> values = new ArrayList<>();

		view.subscribe(Single.fromCallable(calls::incrementAndGet), values::add);
		root.addView(view);
		awaitSize(values, 1);
		root.removeView(view);
		root.addView(view);
		awaitSize(values, 2);

		assertEquals(List.of(1, 2), values);
	}
}
