package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.rblibv2.R;

/**
 * textView1 is resolved through the com.zenrirex.rblibv2 R class, so the header layout must use
 * that library's id. A missing view fails at bind time.
 */
public class FlexItemCloudHeader$Holder_ViewBinding implements Unbinder {
  private FlexItemCloudHeader.Holder target;

  @UiThread
  public FlexItemCloudHeader$Holder_ViewBinding(FlexItemCloudHeader.Holder target, View source) {
    this.target = target;

    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemCloudHeader.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView1 = null;
  }
}
