/*
 * Binds the appointment-booking screen's views to FragmentBookAppointment's fields and connects
 * its three buttons to the fragment's click handlers, then undoes all of it in unbind. The
 * constructor looks up each view by id in the source tree, and Utils throws at bind time if a
 * required view is missing or has the wrong type. The clicked views are also kept in this class's
 * own fields so that unbind can detach their listeners after the fragment's button fields are
 * nulled. unbind must follow the constructor exactly once, because a second call finds target3
 * null and throws.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenrirex.widget.NoSwipeViewPager;

public class FragmentBookAppointment_ViewBinding extends AppFragment_ViewBinding {
    /**
     * Holds the bound fragment until unbind; a null value marks the binding as already cleared.
     */
    private FragmentBookAppointment target3;
    /**
     * Kept apart from target.btnBookAppointment so unbind can still reach the view after that
     * field is nulled.
     */
    private View bookAppointmentView;
    private View prevView;
    private View nextView;

    @UiThread
    public FragmentBookAppointment_ViewBinding(FragmentBookAppointment target, View source) {
        super(target, source);
        this.target3 = target;
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.layContent = Utils.findRequiredViewAsType(source, R.id.layContent, "field 'layContent'", LinearLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoSwipeViewPager.class);
        // Fetched as a plain View first so the same object can receive the click listener; the
        // description string names both the field and the method so a missing view's error says
        // what needed it.
        View bookView = Utils.findRequiredView(source, R.id.btnBookAppointment, "field 'btnBookAppointment' and method 'onBookAppointmentClicked'");
        target.btnBookAppointment = Utils.castView(bookView, R.id.btnBookAppointment, "field 'btnBookAppointment'", Button.class);
        this.bookAppointmentView = bookView;
        // The debouncing listener drops rapid repeat taps, so a double tap does not start two
        // bookings.
        bookView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBookAppointmentClicked();
            }
        });
        View prev = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'onPrevClicked'");
        target.btnPrev = Utils.castView(prev, R.id.btnPrev, "field 'btnPrev'", Button.class);
        this.prevView = prev;
        prev.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrevClicked();
            }
        });
        View next = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
        target.btnNext = Utils.castView(next, R.id.btnNext, "field 'btnNext'", Button.class);
        this.nextView = next;
        next.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClicked();
            }
        });
        target.contentLoading = Utils.findRequiredViewAsType(source, R.id.contentLoading, "field 'contentLoading'", ContentLoadingProgressBar.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled at once while the fragment's fields are
        // still being cleared through the local.
        FragmentBookAppointment target = this.target3;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target3 = null;
            target.coordinatorLayout = null;
            target.layContent = null;
            target.tabLayout = null;
            target.viewPager = null;
            target.btnBookAppointment = null;
            target.btnPrev = null;
            target.btnNext = null;
            target.contentLoading = null;
            // Listeners are removed before the references are dropped so the views no longer keep
            // the fragment reachable through the anonymous listeners.
            this.bookAppointmentView.setOnClickListener(null);
            this.bookAppointmentView = null;
            this.prevView.setOnClickListener(null);
            this.prevView = null;
            this.nextView.setOnClickListener(null);
            this.nextView = null;
            // The parent binding is cleared last, after every field this class owns.
            super.unbind();
        }
    }
}
