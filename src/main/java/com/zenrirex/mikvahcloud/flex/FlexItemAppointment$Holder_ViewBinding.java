/*
 * Binds the views of an appointment row into FlexItemAppointment.Holder fields and wires its two
 * buttons to the holder's click methods; unbind undoes both. Every lookup is required: if the
 * layout lacks an id, binding throws, and the quoted field description appears in the message. The
 * clickable views are kept in their own fields so unbind can detach their listeners after the
 * holder's fields are nulled.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrirex.mikvahcloud.R;

public class FlexItemAppointment$Holder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind call sees null and throws.
   */
  private FlexItemAppointment.Holder target;

  private View moreButtonView;

  private View checkInButtonView;

  @UiThread
  public FlexItemAppointment$Holder_ViewBinding(final FlexItemAppointment.Holder target,
      View source) {
    this.target = target;

    View view;
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore' and method 'onMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btnMore, "field 'btnMore'", AppCompatImageButton.class);
    moreButtonView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap reaches onMoreClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tvService, "field 'tvService'", TextView.class);
    target.tvConfirmationNum = Utils.findRequiredViewAsType(source, R.id.tvConfirmationNum, "field 'tvConfirmationNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCheckIn, "field 'btnCheckIn' and method 'onCheckInClicked'");
    target.btnCheckIn = Utils.castView(view, R.id.btnCheckIn, "field 'btnCheckIn'", Button.class);
    checkInButtonView = view;
    // Unlike the more button, the clicked view is not passed on, because onCheckInClicked takes no
    // argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckInClicked();
      }
    });
    target.tvCheckedIn = Utils.findRequiredViewAsType(source, R.id.tvCheckedIn, "field 'tvCheckedIn'", TextView.class);
    target.tvConfirmationText = Utils.findRequiredViewAsType(source, R.id.tvConfirmationText, "field 'tvConfirmationText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemAppointment.Holder target = this.target;
    // Reading target into a local before nulling the field lets the rest of unbind still clear the
    // holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.btnMore = null;
    target.tvTitle = null;
    target.tvAddress = null;
    target.tvDate = null;
    target.tvTime = null;
    target.tvService = null;
    target.tvConfirmationNum = null;
    target.btnCheckIn = null;
    target.tvCheckedIn = null;
    target.tvConfirmationText = null;

    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    checkInButtonView.setOnClickListener(null);
    checkInButtonView = null;
  }
}
