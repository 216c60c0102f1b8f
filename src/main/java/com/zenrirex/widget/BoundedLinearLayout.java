/*
 * Caps the width and height a LinearLayout is measured with at pixel sizes read from its styled
 * attributes, then lets LinearLayout measure as usual. Each bound applies only when positive, so
 * an attribute that is not set (read as 0) leaves that axis alone.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenrirex.rblibv2.R;

public class BoundedLinearLayout extends LinearLayout
{
    /**
     * Pixel limits from the styled attributes; 0 means the axis has no bound.
     */
    private final int boundedWidth;
    private final int boundedHeight;

    public BoundedLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout);
        boundedWidth = styledAttrs.getDimensionPixelSize(R.styleable.BoundedLinearLayout_bounded_width, 0);
        boundedHeight = styledAttrs.getDimensionPixelSize(R.styleable.BoundedLinearLayout_bounded_height, 0);
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec)
    {
        if (boundedWidth > 0)
        {
            int specSize = MeasureSpec.getSize(wSpec);

            // The new size is the smaller of the spec size and the bound, and UNSPECIFIED becomes
            // AT_MOST the bound. With a bound of 600, UNSPECIFIED gives AT_MOST 600, AT_MOST 800
            // gives AT_MOST 600, and EXACTLY 500 stays EXACTLY 500.
            switch (MeasureSpec.getMode(wSpec))
            {
                case MeasureSpec.UNSPECIFIED :
                    wSpec = MeasureSpec.makeMeasureSpec(boundedWidth, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST :
                    wSpec = MeasureSpec.makeMeasureSpec(Math.min(specSize, boundedWidth), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY :
                    wSpec = MeasureSpec.makeMeasureSpec(Math.min(specSize, boundedWidth), MeasureSpec.EXACTLY);
                    break;
            }
        }
        if (boundedHeight > 0)
        {
            int specSize = MeasureSpec.getSize(hSpec);
            // Same rules as for the width, using the height bound.
            switch (MeasureSpec.getMode(hSpec))
            {
                case MeasureSpec.UNSPECIFIED :
                    hSpec = MeasureSpec.makeMeasureSpec(boundedHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST :
                    hSpec = MeasureSpec.makeMeasureSpec(Math.min(specSize, boundedHeight), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY :
                    hSpec = MeasureSpec.makeMeasureSpec(Math.min(specSize, boundedHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(wSpec, hSpec);
    }
}
