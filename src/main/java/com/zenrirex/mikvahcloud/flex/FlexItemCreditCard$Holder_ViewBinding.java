/*
 * Connects a credit-card row holder to its layout. The constructor finds the card-type icon, title
 * and last-four views in the source view and stores them in the holder's fields. It then routes
 * taps on the more button to the holder's onMoreClicked. Each lookup throws if the view is missing
 * or has the wrong type. unbind undoes all of this exactly once.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrirex.mikvahcloud.R;

public class FlexItemCreditCard$Holder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings are already
   * cleared.
   */
  private FlexItemCreditCard.Holder target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View moreButton;

  @UiThread
  public FlexItemCreditCard$Holder_ViewBinding(final FlexItemCreditCard.Holder target, View source) {
    this.target = target;

    View view;
    target.ivCardType = Utils.findRequiredViewAsType(source, R.id.ivCardType, "field 'ivCardType'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvLastFour = Utils.findRequiredViewAsType(source, R.id.tvLastFour, "field 'tvLastFour'", TextView.class);
    view = Utils.findRequiredView(source, R.id.moreButton, "method 'onMoreClicked'");
    moreButton = view;
    // DebouncingOnClickListener drops taps that come in quick succession, so rapid double taps do
    // not open two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemCreditCard.Holder target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCardType = null;
    target.tvTitle = null;
    target.tvLastFour = null;

    moreButton.setOnClickListener(null);
    moreButton = null;
  }
}
