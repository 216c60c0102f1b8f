/*
 * Attaches the instructions page's form layout, found by id in the inflated page view, to the
 * page's formLayout field, and clears it in unbind. A missing or mistyped id throws and names the
 * field in its message.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.widget.FormLayout;

public class FragmentBookAppointment$PageOther_ViewBinding implements Unbinder {
  private FragmentBookAppointment.PageOther target;

  @UiThread
  public FragmentBookAppointment$PageOther_ViewBinding(FragmentBookAppointment.PageOther target,
      View source) {
    this.target = target;

    target.formLayout = Utils.findRequiredViewAsType(source, R.id.form_layout, "field 'formLayout'", FormLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookAppointment.PageOther target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above.
    this.target = null;

    target.formLayout = null;
  }
}
