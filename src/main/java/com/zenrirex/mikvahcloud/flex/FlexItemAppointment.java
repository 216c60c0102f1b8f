/*
 * Shows one Appointment as a card in a FlexibleAdapter list and routes the user's actions on it to
 * a Listener. The item holds the appointment and listener and hands both to Holder.bind on each
 * bind; the holder keeps them for its click handlers. The overflow button opens a popup whose
 * entries depend on canEdit and canShowPrice. onMenuItemClick maps their ids to reschedule, the
 * price dialog or cancel, while the check-in button goes straight to the listener.
 */
package com.zenrirex.mikvahcloud.flex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import util.AppLog;
import util.DateFormats;
import util.DimenUtils;
import util.StyledText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.mikvahcloud.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.Date;
import java.util.List;

import model.Appointment;

public class FlexItemAppointment extends AbstractFlexibleItem<FlexItemAppointment.Holder> {

	private final Appointment appointment;
	private final Listener listener;

	public FlexItemAppointment(Appointment appointment, Listener listener) {
		this.appointment = appointment;
		this.listener = listener;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.flex_item_appointment;
	}

	@Override
	public boolean equals(Object o) {
		// Equality follows the wrapped appointment through DimenUtils.isEqual, and hashCode uses
		// the appointment's own hashCode, so two items wrapping equal appointments compare equal.
		// hashCode needs a non-null appointment.
		return (o instanceof FlexItemAppointment
				&& DimenUtils.isEqual(((FlexItemAppointment)o).appointment, appointment));
	}

	@Override
	public int hashCode() {
		return appointment.hashCode();
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, Holder holder, int position, List payloads) {
		holder.bind(appointment, listener);
	}

	@Override
	public Holder createViewHolder(View itemView, FlexibleAdapter adapter) {
		return new Holder(itemView, adapter);
	}

	/**
	 * onCheckIn also receives the Holder whose button was tapped.
	 */
	public interface Listener {
		void onCheckIn(Holder holder, Appointment appointment);
		void onInfoConfirmed(Appointment appointment);
		void onReschedule(Appointment appointment);
		void onCancel(Appointment appointment);
	}

	public static class Holder extends FlexibleViewHolder implements PopupMenu.OnMenuItemClickListener {

		@BindView(R.id.cardView) CardView cardView;
		@BindView(R.id.btnMore) AppCompatImageButton btnMore;

		@BindView(R.id.tvTitle) TextView tvTitle;
		@BindView(R.id.tvAddress) TextView tvAddress;
		@BindView(R.id.tvDate) TextView tvDate;
		@BindView(R.id.tvTime) TextView tvTime;
		@BindView(R.id.tvService) TextView tvService;
		@BindView(R.id.tvConfirmationNum) TextView tvConfirmationNum;
		@BindView(R.id.tvConfirmationText) TextView tvConfirmationText;

		@BindView(R.id.btnCheckIn) Button btnCheckIn;
		@BindView(R.id.tvCheckedIn) TextView tvCheckedIn;

		/**
		 * Set by bind and null until then, which onMenuItemClick checks for.
		 */
		private Appointment appointment;
		private Listener listener;

		private Holder(View itemView, FlexibleAdapter adapter) {
			super(itemView, adapter);
			ButterKnife.bind(this, itemView);
		}

		private void showInfoDialog(Appointment appointment) {
			// donation stays true unless feeAmount parses to a number above zero. For example,
			// "12.50" gives the price message, while "0", an empty string or an unparsable "abc"
			// (whose exception is logged) all give the donation message.
			boolean donation = true;

			try {
				if (!TextUtils.isEmpty(appointment.feeAmount)
						&& Double.valueOf(appointment.feeAmount) > 0) {
					donation = false;
				} else {
					donation = true;
				}
			} catch (Exception e) {
				AppLog.error(e);
				donation = true; // Donation (just in case it's an error)
			}
			final String msg;
			if (donation) {
				msg = getItemContext().getString(R.string.appointment_price_donation_info);
			} else {
				String amt = appointment.feeAmount;
				String tax = appointment.feeTax;
				String total = appointment.feeTotal;
				// Missing fee parts are shown as "0" rather than null in the formatted string.
				if (amt == null) amt = "0";
				if (tax == null) tax = "0";
				if (total == null) total = "0";
				msg = getItemContext().getString(
						R.string.appointment_price_info, amt, tax, total);
			}

			new AlertDialog.Builder(getItemContext())
					.setTitle(R.string.appointment_price_title)
					.setMessage(msg)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onInfoConfirmed(appointment);
							}
						}
					})
					.show();
		}

		@OnClick void onCheckInClicked() {
			if (listener != null) {
				listener.onCheckIn(this, appointment);
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Ignores the click if bind has not run yet.
			if (listener == null || appointment == null) {
				return false;
			}

			// These ids match the ones added in onMoreClicked: 1 is reschedule, 2 is price info
			// and 3 is cancel.
			switch (item.getItemId()) {
				case 1:
					listener.onReschedule(appointment);
					return true;
				case 2:
					showInfoDialog(appointment);
					return true;
				case 3:
					listener.onCancel(appointment);
					return true;
			}
			return false;
		}

		@OnClick void onMoreClicked(View anchor) {
			// Needs bind to have run, since appointment is read directly. Reschedule requires
			// canEdit and price requires canShowPrice, while cancel is always offered. The holder
			// itself handles the menu clicks.
			PopupMenu popup = new PopupMenu(getItemContext(), anchor);
			if (appointment.canEdit) {
				popup.getMenu().add(0, 1, 0, R.string.appointment_action_reschedule);
			}
			if (appointment.canShowPrice) {
				popup.getMenu().add(0, 2, 0, R.string.appointment_price);
			}
			popup.getMenu().add(0, 3, 0, R.string.cancel_appointment);
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		public void bind(Appointment appointment, Listener listener){
			// Stored for the click handlers, which run after bind returns.
			this.appointment = appointment;
			this.listener = listener;

			Date start = appointment.getStart();
			Date end = appointment.getEnd();
			String date = DateFormats.date.format(start);
			// Start and end use the same time format and are joined as "start - end", e.g. "10:00
			// - 10:30" when that format gives hours and minutes.
			String time = String.format("%s - %s", DateFormats.time.format(start),
					DateFormats.time.format(end));

			tvTitle.setText(appointment.title);
			tvAddress.setText(appointment.address);
			tvDate.setText(date);
			tvTime.setText(time);
			tvService.setText(appointment.service);
			tvConfirmationNum.setText(appointment.confirmationNum);
			tvConfirmationText.setText(appointment.confirmationText);
			tvConfirmationText.setVisibility(TextUtils.isEmpty(appointment.confirmationText)
					? View.GONE : View.VISIBLE);

			// Every branch sets the visibility of both tvCheckedIn and btnCheckIn, because a
			// reused holder may still show the previous appointment's state. A local check-in
			// takes precedence over a remote one.
			if (appointment.checkedIn) {
				StyledText text = new StyledText();
				text.add(getItemContext().getString(R.string.checkin_successful),
						ContextCompat.getColor(getItemContext(), com.zenrirex.rblibv2.R.color.materialGreen800));
				tvCheckedIn.setText(text);
				tvCheckedIn.setVisibility(View.VISIBLE);
				btnCheckIn.setVisibility(View.GONE);
			} else if (appointment.checkedInRemote) {
				StyledText text = new StyledText();
				text.add(getItemContext().getString(R.string.checkin_successful_remote),
						ContextCompat.getColor(getItemContext(), com.zenrirex.rblibv2.R.color.materialGreen800));

				// The note is appended after the confirmation text only when one is present.
				if (!TextUtils.isEmpty(appointment.checkInNote)) {
					text.getBuilder()
							.append(getItemContext().getString(R.string.note))
							.append(": ")
							.append(appointment.checkInNote);
				}
				tvCheckedIn.setText(text);
				tvCheckedIn.setVisibility(View.VISIBLE);
				btnCheckIn.setVisibility(View.GONE);
			} else {
				tvCheckedIn.setVisibility(View.GONE);
				// When not checked in, the button shows only while DateFormats.isCheckInWindow
				// accepts the start time.
				if (DateFormats.isCheckInWindow(start)) {
					btnCheckIn.setVisibility(View.VISIBLE);
				} else {
					btnCheckIn.setVisibility(View.GONE);
				}
			}
		}

		private Context getItemContext() {
			return getContentView().getContext();
		}
	}
}
