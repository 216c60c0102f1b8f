/*
 * A FlexibleAdapter list item that shows one saved payment card and lets the user delete it. The
 * item holds the card and a CardActionListener, and bindViewHolder hands both to the Holder. The
 * Holder fills in the title, the last four digits and a brand icon. Tapping the more button opens
 * a popup with a single remove entry, and picking it shows a confirmation dialog. Only that
 * dialog's positive button calls onDelete. The holder keeps the card and listener from its latest
 * bind, so the menu acts on the card the row shows at that moment.
 */
package com.zenrirex.mikvahcloud.flex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import util.DimenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrirex.mikvahcloud.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import model.PaymentCard;

public class FlexItemCreditCard extends AbstractFlexibleItem<FlexItemCreditCard.Holder> {

    private final PaymentCard card;
    private final CardActionListener listener;

    public FlexItemCreditCard(PaymentCard card, CardActionListener listener) {
        this.card = card;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.flex_item_credit_card;
    }

    /**
     * Only the card is compared, through DimenUtils.isEqual. The listener plays no part in equality.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof FlexItemCreditCard
            && DimenUtils.isEqual(((FlexItemCreditCard) object).card, card);
    }

    /**
     * Uses only the card's hash, in line with equals, which also compares only the card; a null
     * card throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        return card.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, Holder holder, int position, List payloads) {
        // Each bind replaces the holder's card and listener, because the adapter reuses holders
        // for other items.
        holder.bind(card, listener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter adapter) {
        return new Holder(view, adapter);
    }

    public interface CardActionListener {
        void onDelete(PaymentCard card);
    }

    /**
     * The holder is recycled between rows, so its card and listener fields always reflect the most
     * recent bind.
     */
    static class Holder extends FlexibleViewHolder implements PopupMenu.OnMenuItemClickListener {

        @BindView(R.id.ivCardType) ImageView ivCardType;
        @BindView(R.id.tvTitle) TextView tvTitle;
        @BindView(R.id.tvLastFour) TextView tvLastFour;
        private PaymentCard card;
        private CardActionListener listener;

        private Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Fills the @BindView fields; this must run before bind, which writes to those views.
            ButterKnife.bind(this, view);
        }

        @SuppressLint("PrivateResource")
        void bind(PaymentCard card, CardActionListener listener) {
            this.card = card;
            this.listener = listener;

            tvTitle.setText(card.title);
            tvLastFour.setText(card.last4);
            setCardTypeIcon(card.cardType, ivCardType);
        }

        @SuppressLint("PrivateResource")
        private void setCardTypeIcon(String type, ImageView ivCardType) {
            // A switch on a String throws NullPointerException when type is null. Only exact
            // matches pick a brand icon: "cc-visa" shows the Visa icon, while "visa" or "CC-VISA"
            // fall to the unknown icon.
            switch (type) {
                case "cc-jcb":
                    ivCardType.setImageResource(R.drawable.bt_ic_jcb);
                    break;
                case "cc-mastercard":
                    ivCardType.setImageResource(R.drawable.bt_ic_mastercard);
                    break;
                case "cc-amex":
                    ivCardType.setImageResource(R.drawable.bt_ic_amex);
                    break;
                case "cc-visa":
                    ivCardType.setImageResource(R.drawable.bt_ic_visa);
                    break;
                case "cc-discover":
                    ivCardType.setImageResource(R.drawable.bt_ic_discover);
                    break;
                case "cc-diners-club":
                    ivCardType.setImageResource(R.drawable.bt_ic_diners_club);
                    break;
                default:
                    ivCardType.setImageResource(R.drawable.bt_ic_unknown);
                    break;
            }
        }

        @OnClick void onMoreClicked(final View view) {
            PopupMenu popup = new PopupMenu(getItemContext(), view);
            // The entry gets item id 1, which is the only id onMenuItemClick acts on.
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.remove_card);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override public boolean onMenuItemClick(MenuItem item) {
            // If bind has not yet supplied a card and listener, the tap is ignored and no dialog
            // is shown.
            if (listener != null && card != null && item.getItemId() == 1) {
                showDeleteConfirmation(card);
            }
            // Returns false, reporting the click as not consumed, even when the dialog was opened.
            return false;
        }

        /**
         * The card is passed in and captured, so confirming deletes the card chosen when the menu
         * was used, even if the holder is rebound before the user confirms.
         */
        private void showDeleteConfirmation(final PaymentCard card) {
            new AlertDialog.Builder(getItemContext())
                .setTitle(R.string.delete_card_title)
                .setMessage(R.string.delete_card_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The listener is read from the field when the button is pressed rather
                        // than captured, so it is checked again here.
                        if (listener != null) {
                            listener.onDelete(card);
                        }
                    }
                })
                .show();
        }

        /**
         * Takes the context from the row's content view, which the PopupMenu and the AlertDialog
         * both need.
         */
        private Context getItemContext() {
            return getContentView().getContext();
        }
    }
}
