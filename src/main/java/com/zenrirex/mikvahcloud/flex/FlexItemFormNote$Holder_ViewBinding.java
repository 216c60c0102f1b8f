/*
 * Binding for the note holder. The constructor looks for a TextView with id textView1 in the
 * source view, which throws if it is absent, and then throws in every case, so no instance is ever
 * returned. unbind always throws IllegalStateException.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.rblibv2.R;

public class FlexItemFormNote$Holder_ViewBinding implements Unbinder {

  @UiThread
  public FlexItemFormNote$Holder_ViewBinding(FlexItemFormNote$Holder target, View source) {
    Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    // The holder has no field to receive the view, so binding cannot complete.
    throw null;
  }

  @Override
  @CallSuper
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
