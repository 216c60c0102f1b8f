/*
 * Attaches a FragmentSettings's coordinator layout, form layout and progress bar to its fields
 * after the parent binding runs. unbind clears them once, throwing if it is called a second time,
 * and then unbinds the parent.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.internal.Utils;

import com.zenrirex.widget.FormLayout;

public class FragmentSettings_ViewBinding extends AppFragment_ViewBinding {
  private FragmentSettings target;

  @UiThread
  public FragmentSettings_ViewBinding(FragmentSettings target, View source) {
    super(target, source);

    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // Every lookup is required, so a layout lacking any of these ids fails here, before buildForm
    // tries to write rows into the form.
    target.formLayout = Utils.findRequiredViewAsType(source, R.id.formLayout, "field 'formLayout'", FormLayout.class);
    target.contentLoading = Utils.findRequiredViewAsType(source, R.id.contentLoading, "field 'contentLoading'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.formLayout = null;
    target.contentLoading = null;

    super.unbind();
  }
}
