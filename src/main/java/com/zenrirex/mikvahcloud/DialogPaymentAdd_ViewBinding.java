/*
 * Looks up DialogPaymentAdd's title, card form and three buttons in the inflated source view and
 * stores them in the dialog's fields. It also attaches click listeners that call onScanClicked,
 * onCancelClicked and onSaveClicked. The constructor does all the work at bind time. unbind
 * reverses it: it nulls the dialog's fields and detaches the listeners, so the dialog stops
 * referring to a destroyed layout's views. The stored target is the only "still bound" marker, so
 * unbind may run once per binding.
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

import com.zenrirex.widget.CustomCardForm;

/**
 * Binds DialogPaymentAdd's title, card form and buttons, and routes Scan, Save and Cancel to the
 * dialog.
 */
public class DialogPaymentAdd_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind call fails on that.
   */
  private DialogPaymentAdd target;

  /**
   * Each button view is kept apart from the dialog's typed field, so unbind can still clear its
   * listener after it has nulled that field.
   */
  private View btnScanView;

  private View btnCancelView;

  private View btnSaveView;

  @UiThread
  public DialogPaymentAdd_ViewBinding(final DialogPaymentAdd target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing or has another type; the
    // quoted text names the field in that error.
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'dialogTitle'", TextView.class);
    target.cardForm = Utils.findRequiredViewAsType(source, R.id.cardForm, "field 'cardForm'", CustomCardForm.class);
    view = Utils.findRequiredView(source, R.id.btnScan, "field 'btnScan' and method 'onScanClicked'");
    target.btnScan = Utils.castView(view, R.id.btnScan, "field 'btnScan'", Button.class);
    btnScanView = view;
    // DebouncingOnClickListener ignores a rapid second tap, so a double tap does not start two
    // scans.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClicked();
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
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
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
    DialogPaymentAdd target = this.target;
    // Reading the target into a local before nulling it lets the rest of unbind work on the dialog
    // while later calls see it as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.cardForm = null;
    target.btnScan = null;
    target.btnCancel = null;
    target.btnSave = null;

    // Removing the anonymous listeners drops their reference to the dialog, so the views no longer
    // keep it reachable.
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
