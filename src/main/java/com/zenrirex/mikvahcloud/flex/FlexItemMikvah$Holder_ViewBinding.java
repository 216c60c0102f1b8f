/*
 * Finds the card, book-now button, title, distance and body views of a mikvah row in the source
 * view and stores them in the holder's fields. Each lookup throws if the view is missing or has
 * the wrong type. No click listener is set here; the holder wires the button itself on every bind.
 * unbind nulls the fields and the stored target, and a second call throws IllegalStateException.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zenrirex.mikvahcloud.R;

public class FlexItemMikvah$Holder_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value is how a repeated unbind is detected.
   */
  private FlexItemMikvah.Holder target;

  @UiThread
  public FlexItemMikvah$Holder_ViewBinding(FlexItemMikvah.Holder target, View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
    target.btnBookNow = Utils.findRequiredViewAsType(source, R.id.btnBookNow, "field 'btnBookNow'", Button.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvBody = Utils.findRequiredViewAsType(source, R.id.tvBody, "field 'tvBody'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemMikvah.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.btnBookNow = null;
    target.tvTitle = null;
    target.tvDistance = null;
    target.tvBody = null;
  }
}
