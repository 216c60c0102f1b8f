/*
 * Lets at most one direct ToggleCard child be checked, with the checked card tracked by view id. A
 * hierarchy listener connects each added card's widget listener to a relay. When a card is
 * clicked, the relay unchecks the previously checked card and records the new one. Clicking the
 * already checked card either clears the selection or re-checks it, depending on a flag. The
 * group's change listener is told only when the checked id actually changes and callbacks are not
 * suppressed.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * A linear layout in which only one {@link ToggleCard} can be checked
 * at a time. Very similar to {@link android.widget.RadioGroup}
 */
public class ToggleCardGroup extends LinearLayout
{
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged( ToggleCardGroup group, @IdRes int checkedId );
    }

    /**
     * NO_ID means no card is checked.
     */
    private @IdRes int checkedId = View.NO_ID;
    private ToggleCard.OnToggleListener checkedChangeRelay;
    private HierarchyChangeDelegate hierarchyDelegate;
    /**
     * When true, clicking the checked card leaves no card checked; when false, that card stays
     * checked.
     */
    private boolean allowReselectBlank;
    /**
     * Raised around internal uncheck calls; while set, the relay ignores events and setCheckedId
     * does not notify.
     */
    private boolean suppressCallbacks = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ToggleCardGroup( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners()
    {
        checkedChangeRelay = new CheckedChangeRelay();
        hierarchyDelegate = new HierarchyChangeDelegate();
        // Uses super's setter because this class's override only stores the caller's listener in
        // the delegate.
        super.setOnHierarchyChangeListener(hierarchyDelegate);
    }

    private void setChildChecked( int id, boolean isChecked )
    {
        // findViewById also searches deeper descendants; a missing id or a view that is not a
        // ToggleCard is ignored.
        final View view = this.findViewById(id);
        if ( view != null )
        {
            if ( view instanceof ToggleCard )
            {
                ToggleCard card = ((ToggleCard) view);
                card.setChecked(isChecked);
            }
        }
    }

    @Override public void addView( View child, int index, ViewGroup.LayoutParams params )
    {
        // A card that is added already checked takes over: if two XML cards are both checked, the
        // one added later stays checked and the earlier one is unchecked.
        if ( child instanceof ToggleCard )
        {
            ToggleCard card = (ToggleCard) child;
            if ( card.isChecked() )
            {
                suppressCallbacks = true;

                if ( checkedId != View.NO_ID ) setChildChecked(checkedId, false);
                suppressCallbacks = false;

                setCheckedId(card.getId());
            }
        }

        super.addView(child, index, params);
    }

    public void check( @IdRes int id )
    {
        // Checking the current id again only re-asserts the card's state and sends no
        // notification.
        if ( id != View.NO_ID && (id == checkedId) )
        {
            setChildChecked(id, true);
            return;
        }

        if ( checkedId != View.NO_ID ) setChildChecked(checkedId, false);

        // Passing NO_ID unchecks the current card and records that none is checked.
        if ( id != View.NO_ID ) setChildChecked(id, true);
        setCheckedId(id);
    }

    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Re-applies a selection recorded during inflation; the id is unchanged, so no
        // notification is sent.
        if ( checkedId != View.NO_ID )
        {
            suppressCallbacks = true;
            setChildChecked(checkedId, true);
            suppressCallbacks = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void setOnHierarchyChangeListener( OnHierarchyChangeListener listener )
    {
        // The caller's listener is stored in the delegate, so it still runs after the group's own
        // wiring.
        hierarchyDelegate.wrappedListener = listener;
    }

    private class HierarchyChangeDelegate implements OnHierarchyChangeListener
    {
        private OnHierarchyChangeListener wrappedListener;

        @Override
        public void onChildViewAdded( View parent, View child )
        {
            // Only direct ToggleCard children are wired; they must have ids because selection is
            // tracked by id.
            if ( parent == ToggleCardGroup.this && child instanceof ToggleCard )
            {
                if ( child.getId() == View.NO_ID )
                {
                    throw new IllegalStateException("ToggleCardGroup requires views to have ids");
                }

                ((ToggleCard) child).setOnCheckedChangeWidgetListener(checkedChangeRelay);
            }

            if ( wrappedListener != null ) wrappedListener.onChildViewAdded(parent, child);
        }

        @Override
        public void onChildViewRemoved( View parent, View child )
        {
            if ( parent == ToggleCardGroup.this && child instanceof ToggleCard )
            {
                ((ToggleCard) child).setOnCheckedChangeWidgetListener(null);
            }

            // The caller's listener is told about every removal, including views that are not
            // ToggleCards.
            if ( wrappedListener != null ) wrappedListener.onChildViewRemoved(parent, child);
        }
    }

    /** Listens for underlying ToggleCard events and keeps a single card checked. */
    private class CheckedChangeRelay implements ToggleCard.OnToggleListener
    {
        @Override
        public void onToggled( ToggleCard card, boolean isChecked )
        {
            // Drops events while the group itself is changing a card's state.
            if ( suppressCallbacks ) return;
            suppressCallbacks = true;

            final int newId = card.getId();

            // Unchecks the previous card when a different card was clicked.
            if ( checkedId != View.NO_ID && (newId != checkedId) ) setChildChecked(checkedId, false);
            suppressCallbacks = false;

            if ( isChecked )
            {
                setCheckedId(newId);
            }

            else
            {
                // Reached when the clicked card was the checked one and has just toggled off:
                // either clear the group (notifying with NO_ID) or keep the id and check the card
                // again, with no notification.
                if ( isAllowReselectBlank() ) clearCheck();
                else
                {
                    setCheckedId(newId);
                    setChildChecked(newId, true);
                }
            }
        }
    }

    private void setCheckedId( @IdRes int checkedId )
    {
        // Notifies only on a real change; for example, a repeated check of the same id sends no
        // callback.
        final boolean changed = checkedId != this.checkedId;
        this.checkedId = checkedId;
        if ( changed && !suppressCallbacks && onCheckedChangeListener != null ) onCheckedChangeListener.onCheckedChanged(this, checkedId);
    }

    @IdRes
    public int getCheckedId()
    {
        return checkedId;
    }

    public void clearCheck()
    {
        check(View.NO_ID);
    }

    public boolean isAllowReselectBlank()
    {
        return allowReselectBlank;
    }

    public void setAllowReselectBlank( boolean allowReselectBlank )
    {
        this.allowReselectBlank = allowReselectBlank;
    }

    public void setOnCheckedChangeListener( OnCheckedChangeListener listener )
    {
        onCheckedChangeListener = listener;
    }
}
