/*
 * Finds the progress bar in a loading row's view and stores it in the holder, throwing if the view
 * is missing or is not a ProgressBar. unbind clears that field and the stored target; a second
 * call throws IllegalStateException.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.mikvahcloud.R;

public class FlexProgressItem$ProgressViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private FlexProgressItem.ProgressViewHolder target;

  @UiThread
  public FlexProgressItem$ProgressViewHolder_ViewBinding(FlexProgressItem.ProgressViewHolder target,
      View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexProgressItem.ProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
