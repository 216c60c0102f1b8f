/*
 * Attaches the service page's list, found by id in the inflated page view, to the page's
 * recyclerView field, and clears it in unbind. A missing or mistyped id throws and names the
 * field.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class FragmentBookAppointment$PageService_ViewBinding implements Unbinder {
  private FragmentBookAppointment.PageService target;

  @UiThread
  public FragmentBookAppointment$PageService_ViewBinding(FragmentBookAppointment.PageService target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookAppointment.PageService target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above.
    this.target = null;

    target.recyclerView = null;
  }
}
