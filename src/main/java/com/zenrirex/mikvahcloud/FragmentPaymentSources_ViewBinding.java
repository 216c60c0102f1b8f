/*
 * Attaches a FragmentPaymentSources's views to its fields and routes taps on the floating action
 * button to onFabClicked. The constructor lets the parent bind first, then looks up four required
 * views. unbind clears them and the fab's click listener once, throwing if it is called twice, and
 * unbinds the parent last.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FragmentPaymentSources_ViewBinding extends AppFragment_ViewBinding {
  private FragmentPaymentSources target;

  /**
   * The fab is kept here as well so unbind can remove the click listener it was given.
   */
  private View view2131230982;

  @UiThread
  public FragmentPaymentSources_ViewBinding(final FragmentPaymentSources target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Found untyped first so the same view can be cast into the field and also given a listener.
    // The message names both uses in case the id is missing.
    View view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClicked'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131230982 = view;
    // The debouncing listener ignores taps that follow the first one too quickly, so a double tap
    // opens the add dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onFabClicked();
      }
    });
    target.contentLoading = Utils.findRequiredViewAsType(source, R.id.contentLoading, "field 'contentLoading'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentPaymentSources target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.fab = null;
    target.contentLoading = null;

    // Removing the listener stops the button from calling into a fragment whose views have been
    // cleared.
    view2131230982.setOnClickListener(null);
    view2131230982 = null;

    super.unbind();
  }
}
