/*
 * Makes the list claim a touch gesture only when ListView's own interception wants it and a
 * gesture detector sees the latest scroll step as more vertical than horizontal. Mostly horizontal
 * moves are left uncaptured, so they can reach the list's children or a parent that intercepts
 * them.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/** A listview that only scrolls vertically. You can still switch pages on a pager by swiping horizontally. */
public class StrictScrollListView extends ListView
{

    /**
     * Created by each constructor and fed every event seen by onInterceptTouchEvent.
     */
    private GestureDetector gestureDetector;

    public StrictScrollListView( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        initGestureDetector();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean b = super.onInterceptTouchEvent(ev);
        // The detector is called first, so it sees every event even when super declines;
        // interception needs both results to be true.
        return gestureDetector.onTouchEvent(ev) && b;
    }

    public StrictScrollListView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    private void initGestureDetector()
    {
        gestureDetector = new GestureDetector(getContext(), new VerticalScrollListener());
    }

    /** Detects vertical scrolling only, allowing only vertical scrolling */
    private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
        {
            boolean vertical = false;
            try
            {
                // Compares the size of this scroll step: with distanceX 3 and distanceY 10 it is
                // vertical; an equal pair counts as not vertical.
                vertical = Math.abs(distanceY) > Math.abs(distanceX);
            }
            catch ( Exception e )
            {
            }

            return vertical;
        }
    }
}
