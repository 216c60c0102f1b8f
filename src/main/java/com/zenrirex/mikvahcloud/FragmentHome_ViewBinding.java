/*
 * Attaches a FragmentHome's layout views to its fields and detaches them again. The constructor
 * lets the parent binding run first, then looks up five views by id in the source view and casts
 * each one to its field's type. unbind may run only once: it nulls those fields and then lets the
 * parent clear its own.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

public class FragmentHome_ViewBinding extends AppFragment_ViewBinding {
  /**
   * Kept so unbind can reach the fragment; it is set to null on unbind, which is how a second
   * unbind is caught.
   */
  private FragmentHome target;

  @UiThread
  public FragmentHome_ViewBinding(FragmentHome target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup fails, naming the quoted field in its message, when the id is absent or
    // the view has a different type.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The search card is looked up under the generic cardView id, not an id named after the field.
    target.cardViewSearch = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardViewSearch'", CardView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.contentLoading = Utils.findRequiredViewAsType(source, R.id.contentLoading, "field 'contentLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.swipeRefreshLayout = null;
    target.cardViewSearch = null;
    target.recyclerView = null;
    target.contentLoading = null;

    super.unbind();
  }
}
