/*
 * Looks up DialogSelectPhoneOption's title, message and three buttons in the source view and
 * assigns them to the dialog's fields. Each button gets a click listener that calls onSmsClicked,
 * onCallClicked or onCancelClicked, and that is how taps reach the dialog. unbind reverses this
 * once: it nulls the dialog's fields and removes the listeners, so the destroyed layout and the
 * dialog no longer refer to each other.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds DialogSelectPhoneOption's title, message and buttons; each option button and Cancel
 * reach the dialog.
 */
public class DialogSelectPhoneOption_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private DialogSelectPhoneOption target;

  /**
   * Each button view is kept here so its listener can be removed after the dialog's field is
   * nulled.
   */
  private View btnSmsView;

  private View btnCallView;

  private View btnCancelView;

  @UiThread
  public DialogSelectPhoneOption_ViewBinding(final DialogSelectPhoneOption target, View source) {
    this.target = target;

    View view;
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'dialogTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    // A single lookup serves both the btnSms field and its click handler, so the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.btnSms, "field 'btnSms' and method 'onSmsClicked'");
    target.btnSms = Utils.castView(view, R.id.btnSms, "field 'btnSms'", Button.class);
    btnSmsView = view;
    // Debouncing means a quick double tap sends one choice, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCall, "field 'btnCall' and method 'onCallClicked'");
    target.btnCall = Utils.castView(view, R.id.btnCall, "field 'btnCall'", Button.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogSelectPhoneOption target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.tvMessage = null;
    target.btnSms = null;
    target.btnCall = null;
    target.btnCancel = null;

    // Detaching the listeners releases their captured reference to the dialog.
    btnSmsView.setOnClickListener(null);
    btnSmsView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
