/*
 * Wraps the ViewPager's touch, click and fake-drag entry points in try/catch. Any Exception from
 * the superclass is logged with AppLog.error and swallowed. Boolean methods then return false, and
 * void methods just return.
 */
package com.zenrirex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import util.AppLog;

public class SafeViewPager extends ViewPager {
	public SafeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean beginFakeDrag() {
		try {
			return super.beginFakeDrag();
		} catch (Exception e) {
			AppLog.error(e);
		}
		// false tells the caller no fake drag started, so fakeDragBy and endFakeDrag calls should
		// not follow.
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			AppLog.error(e);
		}
		// Reporting the event as unhandled means the parent may stop sending the rest of that
		// gesture here.
		return false;
	}
	
	@Override
	public void endFakeDrag() {
		try {
			super.endFakeDrag();
		} catch (Exception e) {
			AppLog.error(e);
		}
	}
	
	@Override
	public void fakeDragBy(float xOffset) {
		try {
			super.fakeDragBy(xOffset);
		} catch (Exception e) {
			AppLog.error(e);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			AppLog.error(e);
		}
		// After a failure the pager does not intercept, so the event goes on to its children.
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			AppLog.error(e);
		}
		return false;
	}
	
	@Override
	public boolean performClick() {
		try {
			return super.performClick();
		} catch (Exception e) {
			AppLog.error(e);
		}
		return false;
	}
}
