/*
 * Binds ActivityRegister's required form layout on top of the base toolbar and overlay bindings.
 * unbind nulls the form layout, then clears the base fields, and throws if called twice.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zenrirex.widget.FormLayout;

public class ActivityRegister_ViewBinding extends AppActivity_ViewBinding {
  private ActivityRegister target;

  @UiThread
  public ActivityRegister_ViewBinding(ActivityRegister target, View source) {
    super(target, source);

    this.target = target;

    target.formLayout = Utils.findRequiredViewAsType(source, R.id.formLayout, "field 'formLayout'", FormLayout.class);
  }

  @Override
  public void unbind() {
    ActivityRegister target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formLayout = null;

    super.unbind();
  }
}
