/*
 * Gives a card list its padding. The padding is recomputed from a remembered base each time the
 * view's size changes or padding is set. Flags decide whether wide views, those over 600dp, get
 * large side padding and whether extra top and bottom spacing is added. Clipping is turned off so
 * cards scroll through the padding area and may draw past their bounds. setUpVertical installs a
 * vertical LinearLayoutManager and can add a divider decoration that draws over items without
 * taking space.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DimenUtils;

public class RecyclerViewCards extends RecyclerView {
	
	/**
	 * The padding callers asked for, kept apart from the adjusted padding actually applied so
	 * adjustments never stack.
	 */
	private Rect basePadding;
	private boolean padBottomAlways;
	private boolean padTopAlways;
	private boolean padSidesOnWide;
	private boolean padTopOnWide;
	
	public RecyclerViewCards(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		configureClipping();
	}
	
	public RecyclerViewCards(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureClipping();
	}
	
	private void configureClipping() {
		// With clipToPadding off, items scroll into the padding area instead of being cut at its
		// edge.
		setClipChildren(false);
		setClipToPadding(false);
	}
	
	private void applyPadding() {
		int viewWidth = getWidth();
		
		// Before the first layout the width is 0, so nothing is decided yet; onSizeChanged calls
		// again once a real width exists.
		if (viewWidth == 0)
			return;
		
		boolean isWide = viewWidth > DimenUtils.dpToPx(600, getContext());
		
		// If setPadding has not stored a base yet, the padding on the view now becomes the base.
		if (basePadding == null)
			basePadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		
		int paddingLeft = basePadding.left;
		int paddingRight = basePadding.right;
		int paddingTop = basePadding.top;
		int paddingBottom = basePadding.bottom;
		
		// At density 2 this gives 32px spacing, 64px double and 128px quad.
		int cardSpacing = DimenUtils.dpToPx(16, getContext());
		int cardDoubleSpacing = 2 * cardSpacing;
		int cardQuadSpacing = 2 * cardDoubleSpacing;
		
		if (padSidesOnWide && isWide) {
			// Side padding replaces the base values instead of adding to them, e.g. 128px each
			// side at density 2 on a wide view.
			paddingLeft = cardQuadSpacing;
			paddingRight = cardQuadSpacing;
		}
		if (padBottomAlways) {
			// Bottom is also replaced, not added: base bottom 8px becomes 64px at density 2.
			paddingBottom = cardDoubleSpacing;
		}
		if (padTopOnWide && isWide) {
			// Both top flags add one spacing to the base top, so having both set still adds it
			// once, e.g. base 10px becomes 42px at density 2.
			paddingTop = basePadding.top + cardSpacing;
		}
		if (padTopAlways) {
			paddingTop = basePadding.top + cardSpacing;
		}
		
		// Calls the superclass setter, since the override would store these adjusted values as the
		// new base.
		super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyPadding();
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Whatever the caller passes becomes the base; the padding actually shown may differ once
		// the flags are applied.
		basePadding = new Rect(left, top, right, bottom);
		applyPadding();
	}
	
	public void setUpVertical(boolean showDivider) {
		// Runs only when no layout manager exists, so a second call adds no second divider and
		// leaves a set manager untouched.
		if (getLayoutManager() == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			setLayoutManager(layoutManager);
			
			if (showDivider) {
				addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
			}
		}
	}
	
	
	/**
	 * Draws the theme's list divider over items; getItemOffsets reserves no space, so each divider
	 * covers the item edge it sits on.
	 */
	private static class DividerItemDecoration extends ItemDecoration {
		
		private static final int[] attrs = new int[] {
			android.R.attr.listDivider
		};
		
		private Drawable divider;
		private int orientation;
		private final Rect bounds = new Rect();
		
		/**
		 * Default divider will be used
		 */
		DividerItemDecoration(Context context, int orientation) {
			final TypedArray a = context.obtainStyledAttributes(attrs);
			// A theme without listDivider leaves divider null, and onDrawOver then draws nothing.
			divider = a.getDrawable(0);
			if (divider == null) {
				Log.w("DividerItem",
					"@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set " +
						"that attribute all call setDrawable()");
			}
			a.recycle();
			setOrientation(orientation);
		}
		
		private void drawHorizontal(Canvas c, RecyclerView parent) {
			c.save();
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			
			// Clips to the padded area so dividers stay out of the padding, even though the parent
			// doesn't clip there.
			c.clipRect(parent.getPaddingLeft(), top,
				parent.getWidth() - parent.getPaddingRight(), bottom);
			
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				// Every child, including the last, gets a divider at its right edge, moved by the
				// child's translation so it follows item animations.
				parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
				final int right = bounds.right + Math.round(child.getTranslationX());
				final int left = right - divider.getIntrinsicWidth();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			c.restore();
		}
		
		private void drawVertical(Canvas c, RecyclerView parent) {
			c.save();
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();
			
			c.clipRect(left, parent.getPaddingTop(), right,
				parent.getHeight() - parent.getPaddingBottom());
			
			final int childCount = parent.getChildCount();
			// Stops one short, so the last visible child has no divider, and zero or one child
			// draws none.
			for (int i = 0; i < childCount - 1; i++) {
				final View child = parent.getChildAt(i);
				parent.getDecoratedBoundsWithMargins(child, bounds);
				final int bottom = bounds.bottom + Math.round(child.getTranslationY());
				// The divider fills the bottom intrinsic height of each item's decorated bounds,
				// inside the item since no offset is reserved.
				final int top = bottom - divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			c.restore();
		}
		
		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
			// drawHorizontal reads the layout manager directly, so both draw paths are skipped
			// without one.
			if (parent.getLayoutManager() == null || divider == null) {
				return;
			}
			if (orientation == LinearLayoutManager.VERTICAL) {
				drawVertical(c, parent);
			}
			else {
				drawHorizontal(c, parent);
			}
		}
		
		/**
		 * Sets the orientation for this divider. This should be called if
		 * {@link RecyclerView.LayoutManager} changes orientation.
		 *
		 * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link
		 *                    LinearLayoutManager#VERTICAL}
		 */
		public void setOrientation(int orientation) {
			// Any value other than the two LinearLayoutManager constants is rejected with an
			// exception.
			if (orientation != LinearLayoutManager.HORIZONTAL &&
				orientation != LinearLayoutManager.VERTICAL) {
				throw new IllegalArgumentException(
					"Invalid orientation. It should be either HORIZONTAL or VERTICAL");
			}
			this.orientation = orientation;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			// Zero offsets keep item spacing unchanged; the divider is drawn on top of content.
			outRect.set(0, 0, 0, 0);
		}
	}
}
