/*
 * The constructor looks up each view in source by id and stores it in the dialog's fields. The
 * Cancel and Save buttons each get a debouncing click listener that calls the dialog's handler.
 * unbind nulls those fields and takes the listeners off the buttons. Because target is nulled on
 * the first unbind, a second unbind throws.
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
 * Binds DialogChangePassword's title, both password fields and its two buttons, and routes the
 * button clicks to onSaveClicked and onCancelClicked.
 */
public class DialogChangePassword_ViewBinding implements Unbinder {
  private DialogChangePassword target;

  /**
   * Kept apart from the dialog's fields so unbind can still remove the listener after those fields
   * are nulled.
   */
  private View cancelButtonView;

  private View saveButtonView;

  @UiThread
  public DialogChangePassword_ViewBinding(final DialogChangePassword target, View source) {
    this.target = target;

    View view;
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'dialogTitle'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field 'etConfirmPassword'", EditText.class);
    // One lookup serves both the btnCancel field and the listener.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    cancelButtonView = view;
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap calls onCancelClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogChangePassword target = this.target;
    // Fails on a second unbind, so the bindings are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.btnCancel = null;
    target.btnSave = null;

    // The listeners hold the dialog, so removing them stops the button views from keeping it
    // alive.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
