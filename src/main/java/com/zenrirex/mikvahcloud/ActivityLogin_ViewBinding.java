/*
 * Binds ActivityLogin's views from its layout. The coordinator and the email and password fields
 * are looked up as required views of the stated type. Each of the four buttons is also stored and
 * given a click listener that calls the matching activity method, and the button views are kept in
 * fields so unbind can detach those listeners. unbind must run only once: it nulls the activity's
 * fields, clears the listeners, then lets the base binding clear the toolbar and overlay, and a
 * second call throws.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.widget.UnderlineButton;

public class ActivityLogin_ViewBinding extends AppActivity_ViewBinding {
  private ActivityLogin target;

  private View forgotButtonView;

  private View goButtonView;

  private View registerButtonView;

  private View signupButtonView;

  @UiThread
  public ActivityLogin_ViewBinding(final ActivityLogin target, View source) {
    // The base constructor binds the optional toolbar and loading overlay before the
    // screen-specific views are bound.
    super(target, source);

    this.target = target;

    // One local is reused for each button: it is looked up untyped, cast to the field's type, and
    // kept for attaching the listener.
    View view;
    // findRequiredViewAsType fails with a message naming the field if the id is missing or holds
    // another type, so the layout must contain every one of these views.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", TextInputEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btnForgot, "field 'btnForgot' and method 'onForgotClicked'");
    target.btnForgot = Utils.castView(view, R.id.btnForgot, "field 'btnForgot'", UnderlineButton.class);
    forgotButtonView = view;
    // Every button goes through a DebouncingOnClickListener. The body only forwards to the activity
    // method named in the lookup description.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'onGoClicked'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", Button.class);
    goButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'onRegisterClicked'");
    target.btnRegister = Utils.castView(view, R.id.btnRegister, "field 'btnRegister'", UnderlineButton.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMikvahSignup, "field 'btnMikvahSignup' and method 'onMikvahSignupClicked'");
    target.btnMikvahSignup = Utils.castView(view, R.id.btnMikvahSignup, "field 'btnMikvahSignup'", UnderlineButton.class);
    signupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMikvahSignupClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityLogin target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.etEmail = null;
    target.etPassword = null;
    target.btnForgot = null;
    target.btnGo = null;
    target.btnRegister = null;
    target.btnMikvahSignup = null;

    // Removing the listeners means the button views no longer reference the activity after unbind.
    forgotButtonView.setOnClickListener(null);
    forgotButtonView = null;
    goButtonView.setOnClickListener(null);
    goButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;

    // The base unbind runs last and checks its own target field, so it throws independently if it
    // was already cleared.
    super.unbind();
  }
}
