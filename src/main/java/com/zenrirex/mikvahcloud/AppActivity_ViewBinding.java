/*
 * Binds AppActivity's toolbar and loading overlay as optional views, so layouts without these ids
 * leave the fields null instead of failing. Subclass bindings call this constructor first and this
 * unbind last. unbind throws if the binding was already cleared.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AppActivity_ViewBinding implements Unbinder {
  private AppActivity target;

  @UiThread
  public AppActivity_ViewBinding(AppActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingOverlay = Utils.findOptionalViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingOverlay = null;
  }
}
