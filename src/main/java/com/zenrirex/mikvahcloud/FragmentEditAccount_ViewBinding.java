/*
 * Binds FragmentEditAccount's three view fields by id from the source view and clears them again
 * in unbind. Each lookup throws if the view is missing or has a different type. No click listeners
 * are attached, so unbind only nulls the fields before handing off to the parent binding. unbind
 * may run only once, because a second call finds target4 null and throws.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.internal.Utils;

import com.zenrirex.widget.FormLayout;

public class FragmentEditAccount_ViewBinding extends AppFragment_ViewBinding {
    private FragmentEditAccount target4;

    @UiThread
    public FragmentEditAccount_ViewBinding(FragmentEditAccount target, View source) {
        super(target, source);
        this.target4 = target;
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.formLayout = Utils.findRequiredViewAsType(source, R.id.formLayout, "field 'formLayout'", FormLayout.class);
        target.contentLoading = Utils.findRequiredViewAsType(source, R.id.contentLoading, "field 'contentLoading'", ContentLoadingProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentEditAccount target = this.target4;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Nulled first so a repeated unbind hits the guard above instead of clearing the
            // fields twice.
            this.target4 = null;
            target.coordinatorLayout = null;
            target.formLayout = null;
            target.contentLoading = null;
            super.unbind();
        }
    }
}
