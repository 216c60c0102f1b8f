/*
 * Attaches the time page's list and loading spinner, found by id in the inflated page view, to the
 * page's fields, and clears both in unbind. A missing or mistyped id throws and names the field.
 * The page toggles the two views' visibility right after binding.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class FragmentBookAppointment$PageTime_ViewBinding implements Unbinder {
  private FragmentBookAppointment.PageTime target;

  @UiThread
  public FragmentBookAppointment$PageTime_ViewBinding(FragmentBookAppointment.PageTime target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.listLoading = Utils.findRequiredViewAsType(source, R.id.list_loading, "field 'listLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookAppointment.PageTime target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above.
    this.target = null;

    target.recyclerView = null;
    target.listLoading = null;
  }
}
