/*
 * Renders one option of a single-choice list as a FlexibleAdapter row showing the option's
 * getErrorMessage text and a selection icon. The icon shows when the option matches the value held
 * in a shared selection LiveData. The item is its own click listener and writes its value into
 * that LiveData on tap. Equality and hashing follow the option's value, as in CurrencyInputItem.
 */
package app.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.zenrirex.rblibv2.rbform.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.form.ValidationRule;
import holder.BaseHolder;

public class SelectableValueItem<T extends ValidationRule> extends AbstractFlexibleItem<SelectableValueItem.ValueItemHolder<T>> implements View.OnClickListener {

    /**
     * Shared by all option rows; read on bind to decide the icon and written on tap. May be null,
     * which leaves no option marked and makes taps do nothing.
     */
    private final MutableLiveData<String> selection;
    private final T item;

    public SelectableValueItem(final T item, final MutableLiveData<String> selection) {
        super();
        this.item = item;
        this.selection = selection;
    }


    @Override
    public int hashCode() {
        return item == null ? super.hashCode() : item.getValue().hashCode();
    }

    @Override
    public void onClick(final View view) {
        // Only writes the LiveData; the icons change once rows are bound again and re-read the
        // selection.
        if (selection != null)
            selection.setValue(item.getValue());
    }


    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ValueItemHolder<T> holder, int position, List<Object> payloads) {

        final var userValue = selection == null ? null : selection.getValue();
        holder.display(item, userValue);
        // Set on every bind so a recycled holder's view triggers this item rather than the one it
        // showed before.
        holder.itemView.setOnClickListener(this);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_value;
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof SelectableValueItem)
            && (item == null ? other == this : ((SelectableValueItem<?>) other).item != null
                && item.getValue().equals(((SelectableValueItem<?>) other).item.getValue()));
    }

    @Override
    public ValueItemHolder<T> createViewHolder(final View view, final FlexibleAdapter<IFlexible> instance) {
        return new ValueItemHolder<>(view, instance);
    }

    public static class ValueItemHolder<T extends ValidationRule> extends BaseHolder {
        TextView valueText;
        ImageView valueIcon;

        public ValueItemHolder(final View itemView, final FlexibleAdapter adapter) {
            super(itemView, adapter);
            bindViews();
        }

        private void bindViews() {
            valueText = findView(R.id.valueText);
            valueIcon = findView(R.id.ivSelectionIcon);
        }

        public void display(T item, String userValue) {
            // A null item shows "-" with no icon.
            if (item == null) {
                valueText.setText("-");
                valueIcon.setVisibility(View.GONE);
            } else {
                valueText.setText(item.getErrorMessage(getContext()));
                // userValue may be null when nothing is selected yet; the result of matches
                // decides the icon.
                valueIcon.setVisibility(item.matches(userValue) ? View.VISIBLE : View.GONE);
            }
        }

    }

}
