/*
 * A RelativeLayout that can be kept from changing its pressed state and that reports size changes
 * to one optional listener.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout
{
    @Override
    public void setPressed(boolean pressed)
    {
        // While pressable is false, press changes are dropped, so the layout keeps whatever
        // pressed state it already had.
        if (pressable)
            super.setPressed(pressed);
    }

    public interface OnSizeChangedListener
    {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Defaults to true, so the layout acts like a plain RelativeLayout until setPressable(false)
     * is called.
     */
    private boolean pressable = true;
    private OnSizeChangedListener onSizeChangedListener;

    public CustomRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OnSizeChangedListener getOnSizeChangedListener()
    {
        return onSizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after RelativeLayout's own handling and gets the same new and old
        // sizes.
        if (onSizeChangedListener != null)
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener)
    {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void setPressable(boolean pressable)
    {
        this.pressable = pressable;
    }
}
