/*
 * A FlexibleAdapter list item showing one mikvah with its name, distance, contact details and a
 * book button. bindViewHolder passes the mikvah and the BookClickListener to the Holder. The
 * Holder builds a labelled body with TextBuilder from whichever detail fields are non-empty, and
 * it links phone numbers and addresses. Equality and hashing look only at the mikvah, so the
 * listener never affects how the adapter matches items.
 */
package com.zenrirex.mikvahcloud.flex;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import util.DimenUtils;
import util.TextBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.mikvahcloud.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import model.Mikvah;

public class FlexItemMikvah extends AbstractFlexibleItem<FlexItemMikvah.Holder> {

    private final Mikvah item;
    private final BookClickListener listener;

    public FlexItemMikvah(Mikvah item, BookClickListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.flex_item_mikvah;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof FlexItemMikvah
            && DimenUtils.isEqual(((FlexItemMikvah) object).item, item);
    }

    @Override
    public int hashCode() {
        // Based only on the mikvah, matching equals; a null item throws NullPointerException here.
        return item.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, Holder holder, int position, List payloads) {
        holder.bind(item, listener);
    }

    @Override
    public Holder createViewHolder(View view, FlexibleAdapter adapter) {
        return new Holder(view, adapter);
    }

    public interface BookClickListener {
        void onBookClick(View view, Mikvah mikvah);
    }

    static class Holder extends FlexibleViewHolder {

        @BindView(R.id.cardView) CardView cardView;
        @BindView(R.id.btnBookNow) Button btnBookNow;
        @BindView(R.id.tvTitle) TextView tvTitle;
        @BindView(R.id.tvDistance) TextView tvDistance;
        @BindView(R.id.tvBody) TextView tvBody;

        private Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        void bind(final Mikvah item, final BookClickListener listener) {
            tvTitle.setText(item.name);

            // The distance value is passed as the format argument of the R.string.distance
            // resource.
            tvDistance.setText(getItemContext().getString(R.string.distance, item.distance));

            TextBuilder text = new TextBuilder();

            // Each non-empty detail is added as a labelled line, separated by a blank line
            if (!TextUtils.isEmpty(item.address)) {
                // The address is the only detail added without a leading pair of newLine calls.
                // When the address is empty, the body starts with those two breaks before the
                // first detail shown, such as the phone.
                text.label(getItemContext().getString(R.string.address_label))
                    .value().append(item.address);
            }

            if (!TextUtils.isEmpty(item.phone)) {
                text.newLine().newLine()
                    .label(getItemContext().getString(R.string.phone_label))
                    .value().append(item.phone);
            }

            if (!TextUtils.isEmpty(item.contactName)) {
                text.newLine().newLine()
                    .label(getItemContext().getString(R.string.contact_label))
                    .value().append(item.contactName);
            }

            if (!TextUtils.isEmpty(item.email)) {
                text.newLine().newLine()
                    .label(getItemContext().getString(R.string.email_label))
                    .value().append(item.email);
            }

            if (!TextUtils.isEmpty(item.website)) {
                text.newLine().newLine()
                    .label(getItemContext().getString(R.string.website_label))
                    .value().append(item.website);
            }

            // The mask covers phone numbers and map addresses only, so email and website values
            // stay plain text. It is set before setText because the mask is applied when the text
            // is set.
            tvBody.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            tvBody.setLinksClickable(true);
            tvBody.setText(text);

            // Clearing the listener when none is given stops a recycled holder from keeping a
            // handler that would report the previous row's mikvah.
            if (listener != null) {
                btnBookNow.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // item is captured as final, so the click reports the mikvah bound at the
                        // time the listener was created.
                        listener.onBookClick(v, item);
                    }
                });
            } else {
                btnBookNow.setOnClickListener(null);
            }
        }

        private Context getItemContext() {
            return getContentView().getContext();
        }
    }

}
