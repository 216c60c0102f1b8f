/*
 * Looks up the title, the email field and both buttons in the inflated view and stores them on the
 * dialog. It then attaches debouncing listeners that send taps to onCancelClicked and
 * onSubmitClicked. unbind reverses this: it clears the four fields and removes both listeners.
 * After the first unbind, any further call throws.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds DialogForgotPassword's title, email field and buttons, and routes Submit and Cancel to the
 * dialog.
 */
public class DialogForgotPassword_ViewBinding implements Unbinder {
  private DialogForgotPassword target;

  private View btnCancelView;

  private View btnSubmitView;

  @UiThread
  public DialogForgotPassword_ViewBinding(final DialogForgotPassword target, View source) {
    this.target = target;

    View view;
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'dialogTitle'", TextView.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    // A required lookup, so a layout without btnSubmit fails here rather than at the first tap.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmitClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogForgotPassword target = this.target;
    // target is nulled just below, so only the first unbind gets past this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.etEmail = null;
    target.btnCancel = null;
    target.btnSubmit = null;

    // The listeners were made as inner classes that hold the dialog, so this removes the views'
    // last hold on it.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
