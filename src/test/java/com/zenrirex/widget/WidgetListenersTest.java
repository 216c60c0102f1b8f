/*
 * Builds each widget in code with a null attribute set under Robolectric. Each test drives a
 * widget through the call that should fire its listener: layout, a size change, a click, a scroll,
 * a number change, a text edit or a touch. Every callback is recorded in the shared heard list, so
 * the assertions check the exact order and arguments. JUnit makes a fresh instance for each test,
 * so heard starts empty; tests that check two widgets either index into it or clear it between
 * them.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrirex.rblibv2.rbform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each widget tells the listener set on it of its event, and a leader text fits itself with its
 * followers: the views are made in code, as a caller without a layout makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetListenersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Callbacks append here in the order they fire. The assertions compare whole lists, so an
	 * extra or repeated callback fails the test.
	 */
	private final List<Object> heard = new ArrayList<>();

	@Test
	public void sizesAndTextFitsAreHeard() {
		AutoResizeTextView text = new AutoResizeTextView(context, null);
		// Starting at 40 px makes the resize listener's oldSize known. The assertion expects 40f
		// as the old size and whatever getTextSize reports after layout as the new one.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		text.setOnResizeListener((view, oldSize, newSize) -> heard.add(List.of(view, oldSize, newSize)));
		text.setText("a text to fit in its box");
		// Laying out into a 300 by 60 box is what triggers the fit, and exactly one resize
		// callback is expected from it.
		text.layout(0, 0, 300, 60);
		assertEquals(List.of(List.of(text, 40f, text.getTextSize())), heard);

		CustomRelativeLayout layout = new CustomRelativeLayout(context, null);
		layout.setOnSizeChangedListener((w, h, oldw, oldh) -> heard.add(List.of(w, h, oldw, oldh)));
		// The first layout reports 0 by 0 as the old size, and the second reports only the width
		// change from 100 to 120. Entry 0 of heard still holds the text's resize entry, so the
		// layout's entries are at 1 and 2.
		layout.layout(0, 0, 100, 50);
		layout.layout(0, 0, 120, 50);
		assertEquals(List.of(100, 50, 0, 0), heard.get(1));
		assertEquals(List.of(120, 50, 100, 50), heard.get(2));
	}

	@Test
	public void aLeaderFitsWithoutAnEmptyFollowerAndAgainAfterItsTextChanges() {
		AutoResizeTextView leader = new AutoResizeTextView(context, null), follower = new AutoResizeTextView(context, null);
		leader.setText("a text to fit in its box");
		leader.setFollowers(follower);
		leader.setOnResizeListener((view, oldSize, newSize) -> heard.add(view));
		// Both views get the same exact 300 by 60 pass, so the leader and its still empty follower
		// are measured alike.
		layOut(leader);
		layOut(follower);
		assertEquals(List.of(leader), heard); // the empty follower is left out
		// Once the follower has text, laying out both and then changing the leader's text must
		// give exactly two more leader resizes, three in all.
		follower.setText("its follower");
		layOut(follower);
		layOut(leader);
		leader.setText("another text to fit in its box");
		layOut(leader);
		assertEquals(List.of(leader, leader, leader), heard);
	}

	/**
	 * Sets layout params, measures with EXACTLY 300 by 60 and lays out at the same bounds. This
	 * gives the view the full measure and layout pass a parent would give it.
	 */
	private static void layOut(View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 60);
	}

	@Test
	public void aTapOnAPassFocusLayoutClicksItsFocusChild() {
		PassFocusLinearLayout layout = new PassFocusLinearLayout(context, null);
		View target = new View(context), other = new View(context);
		target.setId(1);
		other.setId(2);
		target.setOnClickListener(v -> heard.add("target"));
		other.setOnClickListener(v -> heard.add("other"));
		layout.addView(target);
		// The focus child is the first view added. The second child is added after it and must not
		// take the click.
		layout.setFocusChild(target);
		layout.addView(other);
		// A click on the layout itself must reach only the focus child's click listener.
		layout.performClick();
		assertEquals(List.of("target"), heard);
	}

	@Test
	public void scrollsFlingEndsAndNumbersAreHeard() {
		ResponsiveScrollView scroll = new ResponsiveScrollView(context, null);
		scroll.setListener(new ResponsiveScrollView.ScrollListener() {
			@Override
			public void onScrollChange(ResponsiveScrollView view, int l, int t, int oldl, int oldt) {
				heard.add("scroll " + oldt + "->" + t);
			}

			@Override
			public void onFlingEnd(ResponsiveScrollView view) {
				heard.add("fling ended");
			}
		});
		View content = new View(context);
		content.setMinimumHeight(1000);
		scroll.addView(content);
		// Content 1000 high in a window 200 high leaves room to scroll down to 300 and back.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 200);
		scroll.scrollTo(0, 300);
		// A negative velocity flings upward. The expected list has no scroll entry from the fling
		// itself, and "fling ended" comes after the jump back to 0.
		scroll.fling(-2000);
		scroll.scrollTo(0, 0);
		assertEquals(List.of("scroll 0->300", "scroll 300->0", "fling ended"), heard);

		heard.clear();
		ScrollNumberPicker picker = new ScrollNumberPicker(context, null);
		picker.setMaxNumber(20);
		picker.setOnNumberChangedListener(heard::add);
		// Setting 15 twice must report it only once, so setting the current number again is not
		// heard.
		picker.setCurrentNumber(15);
		picker.setCurrentNumber(15);
		assertEquals(List.of(15), heard);
	}

	@Test
	public void searchesAndInterceptedTouchesAreHeard() {
		SearchView search = new SearchView(context, null);
		// No layout is inflated here. The children are added with their ids, and onFinishInflate
		// is then called directly, as inflation would call it.
		search.addView(new ImageView(context), 0);
		search.getChildAt(0).setId(R.id.option_image);
		ProgressBar progress = new ProgressBar(context);
		progress.setId(R.id.progress_bar);
		search.addView(progress);
		EditText query = new EditText(context);
		query.setId(R.id.search);
		search.addView(query);
		ImageButton clear = new ImageButton(context);
		clear.setId(R.id.clear_button);
		search.addView(clear);
		search.onFinishInflate();
		search.setListener(heard::add);

		query.setText("Crown");
		query.setText("Crown Heights");
		// Runs the main looper's tasks that fall due within 500 ms. Only after this is a single
		// entry, for the later text, expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(List.of("Crown Heights"), heard); // typing waits for a pause
		// The search action reports the current text again at once, even though it was already
		// heard.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("Crown Heights", "Crown Heights"), heard);

		heard.clear();
		SwipableLayout swipable = new SwipableLayout(context, null);
		swipable.setOnInterceptTouchEventListener((v, ev) -> heard.add(ev.getActionMasked()));
		long now = SystemClock.uptimeMillis();
		// onInterceptTouchEvent is called directly, so the listener must hear each event's masked
		// action in order: a move, then an up.
		swipable.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		swipable.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(List.of(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), heard);
	}
}
