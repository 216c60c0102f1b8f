/*
 * Attaches the date page's form layout, found by id in the inflated page view, to the page's
 * formLayout field, and detaches it again in unbind. findRequiredViewAsType throws when the id is
 * missing or the view has another type, and names the field in its message.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.widget.FormLayout;

public class FragmentBookAppointment$PageDate_ViewBinding implements Unbinder {
  private FragmentBookAppointment.PageDate target;

  @UiThread
  public FragmentBookAppointment$PageDate_ViewBinding(FragmentBookAppointment.PageDate target,
      View source) {
    this.target = target;

    target.formLayout = Utils.findRequiredViewAsType(source, R.id.form_layout, "field 'formLayout'", FormLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookAppointment.PageDate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above instead of clearing the
    // field twice.
    this.target = null;

    target.formLayout = null;
  }
}
