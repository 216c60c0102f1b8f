/*
 * Makes the pager claim a gesture only when its parent's interception agrees and a gesture
 * detector sees the latest scroll step as more horizontal than vertical. Mostly vertical moves are
 * left to child views, such as vertically scrolling lists. The pager ignores touches entirely
 * while it shows no pages.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** A ViewPager implementation that only scrolls horizontally */
public class StrictScrollViewPager extends SafeViewPager
{
    /**
     * Created by the constructor and fed every event seen by onInterceptTouchEvent.
     */
    private GestureDetector gestureDetector;

    public StrictScrollViewPager( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        initGestureDetector();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With no child pages and item 0 there is nothing to swipe, so the pager neither
        // intercepts nor handles the touch.
        if ( getCurrentItem() == 0 && getChildCount() == 0 ) return false;

        boolean b = super.onInterceptTouchEvent(ev);
        // The detector is evaluated before super's result, so it tracks every event of the
        // gesture.
        return gestureDetector.onTouchEvent(ev) && b;
    }

    @Override public boolean onTouchEvent(MotionEvent ev)
    {
        if ( getCurrentItem() == 0 && getChildCount() == 0 ) return false;
        else return super.onTouchEvent(ev);
    }

    private void initGestureDetector()
    {
        gestureDetector = new GestureDetector(getContext(), new HorizontalScrollListener());
    }

    /** Detects horizontal scrolling only */
    private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
        {
            boolean horizontal = false;
            try
            {
                // With distanceX 12 and distanceY 4 the step is horizontal; equal values count as
                // vertical.
                horizontal = Math.abs(distanceX) > Math.abs(distanceY);
            }
            catch ( Exception e )
            {
            }

            return horizontal;
        }
    }
}
