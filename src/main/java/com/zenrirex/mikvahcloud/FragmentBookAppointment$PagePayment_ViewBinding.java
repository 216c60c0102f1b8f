/*
 * Attaches the payment page's card list, pay-in-person row with its note and checkmark, and
 * loading spinner to the page's fields by id, and clears all five in unbind. The constructor must
 * get the view the page was inflated from. findRequiredViewAsType throws as soon as an id is
 * missing or has another view type, and names that field in the message. The page reads these
 * fields right after binding, so every id must be present in its layout.
 */
package com.zenrirex.mikvahcloud;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class FragmentBookAppointment$PagePayment_ViewBinding implements Unbinder {
  private FragmentBookAppointment.PagePayment target;

  @UiThread
  public FragmentBookAppointment$PagePayment_ViewBinding(FragmentBookAppointment.PagePayment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.layPayInPerson = Utils.findRequiredViewAsType(source, R.id.lay_pay_in_person, "field 'layPayInPerson'", RelativeLayout.class);
    target.tvPayInPersonNote = Utils.findRequiredViewAsType(source, R.id.tv_pay_in_person_note, "field 'tvPayInPersonNote'", TextView.class);
    target.payInPersonIvCheckmark = Utils.findRequiredViewAsType(source, R.id.pay_in_person_iv_checkmark, "field 'payInPersonIvCheckmark'", ImageView.class);
    target.listLoading = Utils.findRequiredViewAsType(source, R.id.list_loading, "field 'listLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookAppointment.PagePayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail at the check above, before any field is
    // touched.
    this.target = null;

    target.recyclerView = null;
    target.layPayInPerson = null;
    target.tvPayInPersonNote = null;
    target.payInPersonIvCheckmark = null;
    target.listLoading = null;
  }
}
