/*
 * Lets a CardView with compat padding take the inset that CardView adds beyond its content padding
 * out of the margins on chosen sides. The first margin layout params set while compat padding is
 * on are backed up as original margins and content padding, and compat values are derived from
 * them. applyCompatMargins then picks the original or compat value for each side from four flags.
 * The flags come from styled attributes and the setters, and each setter reapplies the choice.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.zenrirex.rblibv2.R;

public class CustomPaddingCardView extends CardView
{
    private Rect originalMargins;

    private Rect compatMargins;

    private Rect contentPadding;

    private Rect compatContentPadding;

    private boolean paddingInitialized;

    /**
     * A set flag keeps that side's original margin, and a cleared flag uses the compat margin.
     */
    private boolean compatPaddingTop;
    private boolean compatPaddingBottom;
    private boolean compatPaddingLeft;
    private boolean compatPaddingRight;

    public CustomPaddingCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomPaddingCardView);
        compatPaddingTop = styledAttrs.getBoolean(R.styleable.CustomPaddingCardView_cardUseCompatPadding_top, false);
        compatPaddingBottom = styledAttrs.getBoolean(R.styleable.CustomPaddingCardView_cardUseCompatPadding_bottom, false);
        compatPaddingLeft = styledAttrs.getBoolean(R.styleable.CustomPaddingCardView_cardUseCompatPadding_left, false);
        compatPaddingRight = styledAttrs.getBoolean(R.styleable.CustomPaddingCardView_cardUseCompatPadding_right, false);
        styledAttrs.recycle();
        initCompatPadding();
    }

    private void initCompatPadding() {
    }

    private void applyCompatMargins() {
        // Does nothing until setLayoutParams has recorded both margin sets, or while compat
        // padding is off, or before the view has layout params.
        if ( (originalMargins == null) || (compatMargins == null) || (!getUseCompatPadding()) || (getLayoutParams() == null) )
            return;
        else if ( getLayoutParams() instanceof MarginLayoutParams ) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();

            params.leftMargin = (compatPaddingLeft ? originalMargins : compatMargins).left;
            params.topMargin = (compatPaddingTop ? originalMargins : compatMargins).top;
            params.rightMargin = (compatPaddingRight ? originalMargins : compatMargins).right;
            params.bottomMargin = (compatPaddingBottom ? originalMargins : compatMargins).bottom;

            if ( (contentPadding != null) && (compatContentPadding != null) ) {
                // A side whose flag is set keeps the original content padding, as it keeps its
                // margin. Top and bottom always keep it.
                super.setContentPadding(compatPaddingLeft ? contentPadding.left : compatContentPadding.left,
                        contentPadding.top,
                        compatPaddingRight ? contentPadding.right : compatContentPadding.right,
                        contentPadding.bottom);
            }

            // Uses super so that this class's setLayoutParams neither backs the params up nor
            // applies them a second time.
            super.setLayoutParams(params);
        }
    }

    public void setCompatPaddingBottom(boolean compatPaddingBottom)
    {
        this.compatPaddingBottom = compatPaddingBottom;
        applyCompatMargins();
    }

    public void setCompatPaddingLeft(boolean compatPaddingLeft)
    {
        this.compatPaddingLeft = compatPaddingLeft;
        applyCompatMargins();
    }

    public void setCompatPaddingRight(boolean compatPaddingRight)
    {
        this.compatPaddingRight = compatPaddingRight;
        applyCompatMargins();
    }

    public void setCompatPaddingTop(boolean compatPaddingTop)
    {
        this.compatPaddingTop = compatPaddingTop;
        applyCompatMargins();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        if ( (params instanceof MarginLayoutParams) && getUseCompatPadding()) {
            // BACKUP LAYOUT PARAMS
            if (!paddingInitialized) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;

                originalMargins = new Rect(marginParams.leftMargin,
                        marginParams.topMargin,
                        marginParams.rightMargin,
                        marginParams.bottomMargin);

                compatMargins = new Rect();
                // The compat margin subtracts the inset CardView adds beyond the content padding.
                // With a left margin of 16, a left padding of 24 and a left content padding of 8,
                // the compat left margin is 16 - (24 - 8) = 0.
                compatMargins.left = marginParams.leftMargin - (getPaddingLeft() - getContentPaddingLeft());
                compatMargins.top = marginParams.topMargin - (getPaddingTop() - getContentPaddingTop());
                compatMargins.right = marginParams.rightMargin - (getPaddingRight() - getContentPaddingRight());
                compatMargins.bottom = marginParams.bottomMargin - (getPaddingBottom() - getContentPaddingBottom());

                marginParams.leftMargin = (compatPaddingLeft ? originalMargins : compatMargins).left;
                marginParams.topMargin = (compatPaddingTop ? originalMargins : compatMargins).top;
                marginParams.rightMargin = (compatPaddingRight ? originalMargins : compatMargins).right;
                marginParams.bottomMargin = (compatPaddingBottom ? originalMargins : compatMargins).bottom;

                contentPadding = new Rect(getContentPaddingLeft(),
                        getContentPaddingTop(),
                        getContentPaddingRight(),
                        getContentPaddingBottom());

                compatContentPadding = new Rect();
                // The content padding grows by what the margin lost. With the numbers above it
                // becomes 8 + (16 - 0) = 24. Only left and right are derived, because top and
                // bottom always keep the original content padding.
                compatContentPadding.left = contentPadding.left + (originalMargins.left - compatMargins.left);
                compatContentPadding.right = contentPadding.right + (originalMargins.right - compatMargins.right);

                paddingInitialized = true;
            }

            super.setLayoutParams(params);
            // Rewrites the margins and content padding on the params just stored, then sets them
            // again through super.
            applyCompatMargins();
        } else
            super.setLayoutParams(params);
    }
}
