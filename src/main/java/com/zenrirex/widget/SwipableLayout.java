/*
 * Holds a horizontal row of three panels (left, center, right) that the user drags sideways and
 * that snaps to whichever panel lines up best. On its first measure the view checks its structure
 * and widens the center panel to the view's width. It then scrolls to the center and starts
 * drawing only after a posted second scroll. At touch-down it records which panel is nearest;
 * while dragging, onScrollChanged can pin the scroll at the center so a swipe does not cross it.
 * On release or cancel it posts a smooth scroll to the nearest panel.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipableLayout extends HorizontalScrollView
{
    // Position cache
    private boolean atLeft, atCenter, atRight;
    /**
     * Set at each touch-down by computeSnapTargets to the panel nearest the scroll position; at
     * most one is true, and neither is true when the center is nearest or on a tie.
     */
    private boolean snapToLeft, snapToRight;
    /**
     * Becomes true only in the runnable posted from onMeasure; until then dispatchDraw draws no
     * children.
     */
    private boolean contentVisible;

    private LinearLayout contentLayout;
    private View leftView, centerView, rightView;

    /**
     * Guards the one-time setup in onMeasure; onLayout with changed bounds and onSizeChanged reset
     * it so the setup runs again.
     */
    private boolean measured;
    /**
     * When true, onScrollChanged never pins the scroll at the center panel.
     */
    private boolean canScrollThrough;
    /**
     * Main-thread handler used only to post snaps, so scheduleSnap can cancel earlier pending
     * ones.
     */
    private Handler handler;
    private OnInterceptTouchListener interceptTouchListener;

    /**
     * atCenter starts true to match the centering done on the first measure.
     */
    private void initState()
    {
        handler = new Handler();
        atCenter = true;
        measured = false;
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    public SwipableLayout( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
        initState();
    }

    public SwipableLayout( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        initState();
    }

    @Override protected void dispatchDraw( Canvas canvas )
    {
        // No child is drawn until the first centering scroll has run, so the start offset is never
        // shown.
        if ( contentVisible ) super.dispatchDraw(canvas);
    }

    public interface OnInterceptTouchListener
    {
        void onInterceptTouch( View v, MotionEvent ev );
    }

    public void setOnInterceptTouchEventListener( OnInterceptTouchListener interceptTouchListener )
    {
        this.interceptTouchListener = interceptTouchListener;
    }

    private void requestParentDisallowIntercept( boolean pDisallowed )
    {
        ViewParent p = getParent();
        if ( p != null )
        {
            p.requestDisallowInterceptTouchEvent(pDisallowed);
        }
    }

    private void scheduleSnap()
    {
        // Drops any snap still pending, so only the latest release causes a snap.
        handler.removeCallbacksAndMessages(null);
        // Posting lets the snap run after super.onTouchEvent has handled the same event, so the
        // smooth scroll is not overridden by that handling.
        handler.post(new Runnable()
        {
            @Override public void run()
            {
                snapToNearest();
            }
        });
    }

    private void snapToNearest()
    {
        // The panels are set only by the first successful measure; before that there is nothing to
        // snap to.
        if ( leftView == null || rightView == null || centerView == null ) return;

        final int currentX = getScrollX();
        final int leftX = leftView.getLeft();
        // Scroll offset that puts the right panel's right edge at this view's right edge; with a
        // 1000px view, a 300px left panel, a 1000px center and a 300px right panel, leftX 0,
        // centerX 300, rightX 1300 - 700 = 600.
        final int rightX = rightView.getLeft() - (getWidth() - rightView.getWidth());
        final int centerX = centerView.getLeft();

        final int dl = Math.abs(currentX - leftX);
        final int dr = Math.abs(currentX - rightX);
        final int dc = Math.abs(currentX - centerX);

        // Using the numbers above with currentX 120: dl 120, dr 480, dc 180, so it snaps left; any
        // tie falls to the center branch.
        if ( dl < dr && dl < dc )
        {
            atCenter = false;
            atLeft = true;
            atRight = false;
            smoothScrollTo(leftX, getScrollY());
        }
        else if ( dr < dl && dr < dc )
        {
            atCenter = false;
            atLeft = false;
            atRight = true;
            smoothScrollTo(rightX, getScrollY());
        }
        else
        {
            atCenter = true;
            atLeft = false;
            atRight = false;
            smoothScrollTo(centerX, getScrollY());
        }
    }

    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ( !measured )
        {
            // validateChildren always throws, so the casts below are reached only with one
            // LinearLayout child that has exactly three children.
            if ( getChildCount() != 1 ) validateChildren();
            View child = getChildAt(0);

            if ( !(child instanceof LinearLayout) ) validateChildren();
            contentLayout = ((LinearLayout) child);

            if ( contentLayout.getChildCount() != 3 ) validateChildren();
            leftView = contentLayout.getChildAt(0);
            centerView = contentLayout.getChildAt(1);
            rightView = contentLayout.getChildAt(2);

            final int mw = getMeasuredWidth();
            final int mh = getMeasuredHeight();
            final int h = centerView.getMeasuredHeight();

            // With no width yet, measured stays false and the setup is retried on the next measure
            // pass.
            if ( mw <= 0 ) return;
            // The center panel is made exactly as wide as this view, so centering it fills the
            // view; it keeps its measured height.
            centerView.setLayoutParams(new LinearLayout.LayoutParams(mw, h));
            measured = true;

            requestLayout();
            invalidate();

            // measured is already true, so the nested onMeasure this may trigger skips the setup
            // block.
            measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));

            // Scrolls at once, then repeats the scroll after layout in the posted runnable, when
            // the center panel's position reflects its new width.
            scrollTo(centerView.getLeft(), getScrollY());

            atCenter = true;
            atLeft = false;
            atRight = false;

            // Content is revealed only after this second scroll, so a frame at the old offset is
            // never drawn.
            post(new Runnable()
            {
                @Override public void run()
                {
                    scrollTo(centerView.getLeft(), getScrollY());
                    contentVisible = true;
                }
            });
        }
    }

    private void validateChildren()
    {
        throw new IllegalStateException("SwipableViewHolder must have one horizontal linear layout child, with three children");
    }

    @Override public boolean onTouchEvent( MotionEvent ev )
    {
        switch ( ev.getActionMasked() )
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, snaps to the nearest panel, including after an interrupted
                // drag.
                scheduleSnap();
                break;
            case MotionEvent.ACTION_DOWN:
                // Records the starting side before the drag, for the center pin in
                // onScrollChanged.
                computeSnapTargets();
                break;
        }

        final boolean scrolled = super.onTouchEvent(ev);
        // Once this view handles the gesture, the parent is asked not to intercept the rest of it,
        // which keeps an outer pager from taking the swipe.
        if ( scrolled ) requestParentDisallowIntercept(true);
        return scrolled;
    }

    @Override public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        // The listener sees each event this view is offered, before any of this view's own
        // handling.
        if ( interceptTouchListener != null ) interceptTouchListener.onInterceptTouch(this, ev);
        if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN ) computeSnapTargets();
        final boolean scrolled = super.onInterceptTouchEvent(ev);
        if ( scrolled ) requestParentDisallowIntercept(true);
        return scrolled;
    }

    @Override protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        // Changed bounds undo the setup, so the next measure widens and recenters the center panel
        // again.
        if ( changed ) measured = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged(w, h, oldw, oldh);
        measured = false;
    }

    @Override protected void onScrollChanged( int l, int t, int oldl, int oldt )
    {
        super.onScrollChanged(l, t, oldl, oldt);
        final int c = centerView.getLeft();
        // A swipe that started on one side may not pass the center to the other side
        final boolean stop = !canScrollThrough && (snapToLeft ? l >= c : snapToRight && l <= c);
        // With centerX 300, a drag that started nearest the left panel is held at 300 once it
        // reaches it, and likewise from the right side; this scrollTo also resets the vertical
        // offset to 0.
        if ( stop )
        {
            scrollTo(c, 0);
        }
    }

    /**
     * Uses the same distance rules as snapToNearest but only records the starting side, without
     * scrolling or changing the position flags.
     */
    private void computeSnapTargets()
    {
        final int currentX = getScrollX();
        final int leftX = leftView.getLeft();
        final int rightX = rightView.getLeft() - (getWidth() - rightView.getWidth());
        final int centerX = centerView.getLeft();
        final int dl = Math.abs(currentX - leftX);
        final int dr = Math.abs(currentX - rightX);
        final int dc = Math.abs(currentX - centerX);
        snapToRight = snapToLeft = false;
        if ( dl < dr && dl < dc ) snapToLeft = true;
        else if ( dr < dl && dr < dc ) snapToRight = true;
    }

    public void setCanScrollThrough( boolean canScrollThrough )
    {
        this.canScrollThrough = canScrollThrough;
    }
}
