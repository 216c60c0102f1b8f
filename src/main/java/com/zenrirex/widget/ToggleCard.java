/*
 * Makes a card act as a checkbox: a click flips its checked state and then tells up to two toggle
 * listeners. Colors and the initial state come from XML attributes. The card background, and the
 * text color of its first child (taken as a TextView), switch between on and off colors. The card
 * registers itself as its own click listener and refuses any other, so the click path always goes
 * through the toggle.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zenrirex.rblibv2.R;

/**
 * A widget that toggles between states. Similar to a checkbox, but with more flexible coloring.
 */
public class ToggleCard extends CardView implements View.OnClickListener, Checkable
{
    /** All toggle listeners should implement this. */
    public interface OnToggleListener
    {
        /**
         * Called when the toggle card is toggled
         *
         * @param card      the toggled card.
         * @param isChecked new toggle card state.
         */
        void onToggled( ToggleCard card, boolean isChecked );
    }

    /**
     * A value of 0 means unset: updateColors applies a background or text pair only when both
     * colors in it are nonzero.
     */
    private int onBackgroundColor, offBackgroundColor, onTextColor, offTextColor;
    private boolean checked;
    /**
     * listener is for application code; checkedWidgetListener is set by the containing group. Both
     * are called only from onClick.
     */
    private OnToggleListener listener, checkedWidgetListener;
    /**
     * Cached on first use from child 0; it stays null while the card has no children, and the
     * lookup is retried later.
     */
    private TextView textView;

    public ToggleCard( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        // Colors are read here but first applied in onFinishInflate or by a setter, once the text
        // child can exist.
        readAttributes(attrs);
        initClickListener();
    }

    public ToggleCard( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initClickListener();
    }

    private void readAttributes( AttributeSet attrs )
    {
        // The TypedArray is recycled once the five values are read.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleCard);
        onBackgroundColor = a.getColor(R.styleable.ToggleCard_onColor, 0);
        offBackgroundColor = a.getColor(R.styleable.ToggleCard_offColor, 0);
        onTextColor = a.getColor(R.styleable.ToggleCard_onTextColor, 0);
        offTextColor = a.getColor(R.styleable.ToggleCard_offTextColor, 0);
        checked = a.getBoolean(R.styleable.ToggleCard_isChecked, false);
        a.recycle();
    }

    private void updateColors()
    {
        if ( onBackgroundColor != 0 && offBackgroundColor != 0 ) setCardBackgroundColor(isChecked() ? onBackgroundColor : offBackgroundColor);
        if ( getTextView() != null && onTextColor != 0 && offTextColor != 0 ) getTextView().setTextColor(isChecked() ? onTextColor : offTextColor);
    }

    private TextView getTextView()
    {
        // A first child that is not a TextView makes this cast throw.
        if ( textView == null ) textView = (TextView) getChildAt(0);
        return textView;
    }

    private void initClickListener()
    {
        // Calls super directly because this class's own setOnClickListener always throws.
        super.setOnClickListener(this);
    }

    @Override public boolean isChecked()
    {
        return checked;
    }

    public OnToggleListener getListener()
    {
        return listener;
    }

    public void setListener( OnToggleListener listener )
    {
        this.listener = listener;
    }

    public int getOffBackgroundColor()
    {
        return offBackgroundColor;
    }

    public void setOffBackgroundColor( int offBackgroundColor )
    {
        this.offBackgroundColor = offBackgroundColor;
        updateColors();
    }

    public int getOffTextColor()
    {
        return offTextColor;
    }

    public void setOffTextColor( int offTextColor )
    {
        this.offTextColor = offTextColor;
        updateColors();
    }

    public int getOnBackgroundColor()
    {
        return onBackgroundColor;
    }

    public void setOnBackgroundColor( int onBackgroundColor )
    {
        this.onBackgroundColor = onBackgroundColor;
        updateColors();
    }

    public int getOnTextColor()
    {
        return onTextColor;
    }

    public void setOnTextColor( int onTextColor )
    {
        this.onTextColor = onTextColor;
        updateColors();
    }

    @Override public void setChecked( boolean checked )
    {
        // Repaints but notifies no listeners; only a click does that.
        this.checked = checked;
        updateColors();
    }

    @Override public void toggle()
    {
        setChecked(!checked);
    }

    @Override public void setOnClickListener( @Nullable OnClickListener l )
    {
        // Replacing the click listener would bypass toggling, so it is refused.
        throw new UnsupportedOperationException();
    }

    @Override public void onClick( View v )
    {
        // The state flips before the listeners run, so they get the new value.
        toggle();
        if ( this.listener != null ) this.listener.onToggled(this, checked);
        if ( this.checkedWidgetListener != null ) this.checkedWidgetListener.onToggled(this, checked);
        // Repaints after the listeners, because a group listener may have set the state again by
        // calling setChecked.
        updateColors();
    }

    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Applies colors once the XML children exist, so the first child's text color is set too.
        updateColors();
    }

    public void setText( CharSequence text )
    {
        if ( getTextView() != null ) getTextView().setText(text);
    }

    public void setOnCheckedChangeWidgetListener( OnToggleListener checkedChangeWidgetListener )
    {
        this.checkedWidgetListener = checkedChangeWidgetListener;
    }
}
