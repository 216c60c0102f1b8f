/*
 * Attaches a FragmentMikvahList's swipe-refresh layout and recycler view to its fields after the
 * parent binding runs. unbind clears them once, throwing if it is called again, and then the
 * parent clears its own.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

public class FragmentMikvahList_ViewBinding extends AppFragment_ViewBinding {
  private FragmentMikvahList target;

  @UiThread
  public FragmentMikvahList_ViewBinding(FragmentMikvahList target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentMikvahList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    // The parent is unbound last, after this class's fields are cleared.
    super.unbind();
  }
}
