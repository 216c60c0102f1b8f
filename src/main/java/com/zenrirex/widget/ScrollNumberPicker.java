/*
 * Shows the numbers from minNumber to maxNumber as rows of a ListView, formatted with
 * decimalFormat. The current number is minNumber plus currentOffset, the index of the row aligned
 * at the top. When a scroll goes idle, the row mostly visible at the top becomes current and the
 * listener hears of it. A Scroller then eases that row to the top through scrollRunnable, which
 * reposts itself each step. setCurrentNumber jumps without animation, and setMinNumber and
 * setMaxNumber clamp the current number into the new range.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ScrollNumberPicker extends FrameLayout {
	
	/**
	 * Cubic ease-out (x-1)^3+1: at input 0.5 it returns 0.875, so most of the movement happens
	 * early.
	 */
	private static final Interpolator decelerateInterpolator = new Interpolator() {
		
		@Override
		public float getInterpolation(float input) {
			input--;
			return input * input * input + 1f;
		}
	};
	private DecimalFormat decimalFormat;
	
	private int minNumber;
	/**
	 * Index of the current row in the adapter; setMinNumber and setMaxNumber set it to -1 so
	 * setCurrentNumber never sees the target as already current.
	 */
	private int currentOffset;
	private int maxNumber;
	
	private ListView listView;
	private Scroller scroller;
	
	/**
	 * null keeps the TextView default size; set by setLockedTextSize.
	 */
	private Float lockedTextSize;
	private boolean locked;
	private NumberChangedListener numberChangedListener;
	
	
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			// Keeps the current row at the scroller's y from the list top, moving it step by step
			// to 0.
			listView.setSelectionFromTop(currentOffset, scroller.getCurrY());
			
			if (!scroller.isFinished()) {
				listView.post(this);
			}
		}
	};
	
	/**
	 * One row per number from minNumber to maxNumber, printed with decimalFormat.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// An inverted range gives no rows, e.g. min 5 and max 3 give max(0, -1) = 0.
			return Math.max(0, maxNumber - minNumber + 1);
		}
		
		@Override
		public Object getItem(int position) {
			return minNumber + position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as TextViews, which holds because this method creates only
			// TextViews.
			TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			row.setGravity(Gravity.CENTER);
			row.setText(decimalFormat.format(minNumber + position));
			if (lockedTextSize != null)
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, lockedTextSize);
			return row;
		}
	};
	
	public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		decimalFormat = new DecimalFormat("0");
		createList(context);
	}
	
	public ScrollNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.decimalFormat = new DecimalFormat("0");
		createList(context);
	}
	
	private void createList(Context context) {
		scroller = new Scroller(context, decelerateInterpolator);
		listView = new ListView(context);
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				View first = view.getChildAt(0);
				if (scrollState != SCROLL_STATE_IDLE || first == null)
					return;
				// When a scroll ends, the row more than half shown at the top becomes current and
				// eases up to offset 0.
				int top = first.getTop();
				int oldOffset = currentOffset;
				currentOffset = view.getFirstVisiblePosition();
				// The last row can never be passed, so the offset stays below the row count.
				if (-top > first.getHeight() / 2 && currentOffset < adapter.getCount() - 1) {
					currentOffset++;
					top += first.getHeight();
				}
				// The listener is told only when the index actually changed.
				if (currentOffset != oldOffset && numberChangedListener != null)
					numberChangedListener.onNumberChanged(getCurrentNumber());
				scroller.startScroll(0, top, 0, -top);
				// The first animation step runs on a later UI loop pass, and each step posts the
				// next until the scroller finishes.
				listView.post(scrollRunnable);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, events reaching this frame's own handler are consumed without the
		// FrameLayout handling.
		if (locked) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	public int getCurrentNumber() {
		return minNumber + currentOffset;
	}
	
	public ListView getListView() {
		return listView;
	}
	
	public int getMaxNumber() {
		return maxNumber;
	}
	
	public int getMinNumber() {
		return minNumber;
	}
	
	public void setDecimalFormat(DecimalFormat decimalFormat) {
		this.decimalFormat = decimalFormat;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// Drops any padding the new background drawable would apply.
		setPadding(0, 0, 0, 0);
	}
	
	public void setCurrentNumber(final int number) {
		// The number is not clamped; callers must keep it between minNumber and maxNumber.
		if (getCurrentNumber() == number)
			return;
		
		final int offset = number - minNumber;
		currentOffset = offset;
		listView.setSelectionFromTop(offset, 0);
		if (numberChangedListener != null)
			numberChangedListener.onNumberChanged(number);
		
		// The same selection is applied again in a posted runnable, after the work already queued
		// on the UI thread.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelectionFromTop(offset, 0);
			}
		});
	}
	
	public void setLockedTextSize(float sizeSp) {
		this.lockedTextSize = sizeSp;
		listView.invalidateViews();
	}
	
	public void setMaxNumber(int maxNumber) {
		if (this.maxNumber != maxNumber) {
			// E.g. current 12 with a new max of 10 becomes 10; resetting the offset to -1 first
			// makes setCurrentNumber apply it and notify the listener.
			int current = getCurrentNumber();
			current = Math.min(current, maxNumber);
			this.maxNumber = maxNumber;
			currentOffset = (-1);
			adapter.notifyDataSetChanged();
			setCurrentNumber(current);
		}
	}
	
	public void setMinNumber(int minNumber) {
		if (this.minNumber != minNumber) {
			int current = getCurrentNumber();
			// E.g. current 3 with a new min of 5 becomes 5 at offset 0.
			current = Math.max(current, minNumber);
			this.minNumber = minNumber;
			currentOffset = (-1);
			adapter.notifyDataSetChanged();
			setCurrentNumber(current);
		}
	}
	
	public void setOnNumberChangedListener(NumberChangedListener listener) {
		numberChangedListener = listener;
	}
	
	
	public interface NumberChangedListener {
		void onNumberChanged(int number);
	}
}
