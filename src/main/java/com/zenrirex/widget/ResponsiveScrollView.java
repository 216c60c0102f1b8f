/*
 * Reports each scroll change to a listener and makes a guess at when a fling has ended. fling sets
 * a flag. onScrollChanged then calls onFlingEnd once, and clears the flag, when a step moves under
 * 2 pixels, the offset hits 0 or it reaches at least the measured height. requestChildFocus also
 * hands the direct child in as the focused view.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ResponsiveScrollView extends ScrollView {
	
	private boolean flinging;
	private ScrollListener listener;
	
	public ResponsiveScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollListener getListener() {
		return listener;
	}
	
	public void setListener(ScrollListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		flinging = true;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (getListener() != null) getListener().onScrollChange(this, l, t, oldl, oldt);
		
		if (flinging) {
			// E.g. offsets 500 then 499 differ by 1, so the fling counts as over; a top offset of
			// 0 ends it even on a large step.
			if (Math.abs(t - oldt) < 2 || t >= getMeasuredHeight() || t == 0) {
				if (getListener() != null) getListener().onFlingEnd(this);
				flinging = false;
			}
		}
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		// The focused view is swapped for the direct child, so ScrollView's focus scrolling works
		// from that child rather than from the nested view that took focus.
		super.requestChildFocus(child, child);
	}
	
	public interface ScrollListener {
		void onScrollChange(ResponsiveScrollView view, int l, int t, int oldl, int oldt);
		
		void onFlingEnd(ResponsiveScrollView view);
	}
}
