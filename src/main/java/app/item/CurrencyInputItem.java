/*
 * Renders one currency option as a FlexibleAdapter row, labelled from the option's getErrorMessage
 * text, and writes the option's value into a shared selection LiveData when its container is
 * tapped. When that selection reads "other" or "Other", the row also shows a "$" symbol, an icon
 * and a free amount field. Text typed into the field flows through the holder's TextWatcher into a
 * second LiveData. Both LiveData are handed to the holder on every bind, so a recycled holder
 * always writes to the row it currently shows. Equality and hashing follow the option's value.
 */
package app.item;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import util.KeyEventUtils;
import util.DimenUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.widget.PassFocusLinearLayout;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.form.ValidationRule;
import holder.BaseHolder;

public class CurrencyInputItem<T extends ValidationRule> extends AbstractFlexibleItem<CurrencyInputItem.CurrencyInputHolder<T>> {

    /**
     * Selected option's value, shared by the option rows; written on tap and read on bind to
     * decide whether the amount field shows. May be null, in which case taps change nothing.
     */
    private final MutableLiveData<String> value;
    /**
     * Receives the typed amount through the holder's watcher and supplies the text restored on
     * each bind; may be null.
     */
    private final MutableLiveData<String> other;
    private final T item;

    public CurrencyInputItem(final T item, final MutableLiveData<String> value, final MutableLiveData<String> other) {
        super();
        this.item = item;
        this.value = value;
        this.other = other;
    }

    /**
     * Only writes the selection and raises the keyboard; the amount field's visibility changes
     * only when bindViewHolder runs for this row again and re-reads value.
     */
    private void onOptionClicked(final CurrencyInputHolder<T> holder, final View v) {
        if (value != null)
            value.setValue(item.getValue());
        if (holder.input != null)
            KeyEventUtils.setKeyboardVisible(holder.input.getContext(), holder.input, true);
    }

    @Override
    public int hashCode() {
        // A null item falls back to identity hashing; otherwise two items for the same option
        // value hash alike, matching equals.
        return item == null ? super.hashCode() : item.getValue().hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CurrencyInputHolder<T> holder, int position, List<Object> payloads) {

        final var userValue = value == null ? null : value.getValue();
        final var otherValue = other == null ? null : other.getValue();
        // The free amount field is only shown when the "other" option is selected
        final var isOtherSelected = DimenUtils.isEqual(userValue, "other") || DimenUtils.isEqual(userValue, "Other");
        // The other LiveData and its current text go to the holder so it can restore the typed
        // amount and keep posting edits to it.
        holder.display(item, value, other, otherValue, isOtherSelected);
        // Set on every bind so the lambda captures the holder now showing this item, replacing any
        // listener left by a recycled row.
        holder.container.setOnClickListener(v -> onOptionClicked(holder, v));

    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_currency_input;
    }

    @Override
    public boolean equals(final Object other) {
        // Equality follows the option's value, as in hashCode above.
        return (other instanceof CurrencyInputItem)
            && (item == null ? other == this : ((CurrencyInputItem<?>) other).item != null
                && item.getValue().equals(((CurrencyInputItem<?>) other).item.getValue()));
    }

    @Override
    public CurrencyInputHolder<T> createViewHolder(final View view, final FlexibleAdapter<IFlexible> instance) {
        return new CurrencyInputHolder<>(view, instance);
    }

    /**
     * Registers itself as the input's TextWatcher once; liveValue decides where typed text goes
     * and is swapped by display.
     */
    public static class CurrencyInputHolder<T extends ValidationRule> extends BaseHolder implements TextWatcher {
        ImageView icon;
        TextView label;
        TextView currencySymbol;
        TextInputEditText input;
        PassFocusLinearLayout container;
        /**
         * Target for typed text; null while display resets the field so that reset is not posted
         * anywhere.
         */
        private MutableLiveData<String> liveValue;

        public CurrencyInputHolder(final View itemView, final FlexibleAdapter adapter) {
            super(itemView, adapter);
            bindViews();
            // Added once here rather than in display, because holders are reused and each bind
            // would otherwise stack another watcher.
            input.addTextChangedListener(this);
        }

        private void bindViews() {
            icon = findView(R.id.ivSelectionIcon);
            label = findView(R.id.valueText);
            currencySymbol = findView(R.id.tvCurrencySymbol);
            input = findView(R.id.etValue);
            container = findView(R.id.currencyOption);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // postValue queues the update onto the main thread, so observers see it after this
            // text change returns rather than during it.
            if (liveValue != null)
                liveValue.postValue(s.toString());
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

        public void display(T item, MutableLiveData<String> value, MutableLiveData<String> other, String otherValue, boolean isOtherSelected) {
            currencySymbol.setText("$");
            label.setText(item.getErrorMessage(label.getContext()));
            input.setVisibility(isOtherSelected ? View.VISIBLE : View.GONE);
            // Always reset from the stored value, so a recycled holder does not keep another row's
            // typed amount. The watcher is detached first, so the reset is not posted to the row
            // bound before.
            liveValue = null;
            // A null otherValue shows an empty field, since TextView treats null text as empty.
            input.setText(otherValue);
            currencySymbol.setVisibility(isOtherSelected ? View.VISIBLE : View.GONE);
            icon.setVisibility(isOtherSelected ? View.VISIBLE : View.GONE);
            // Reattached only after setText, so from here on just the user's edits reach the other
            // LiveData.
            liveValue = other;
        }

    }

}
