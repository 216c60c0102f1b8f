/*
 * Renders one product from a shared LiveData list, found by id, as a row with its name, price and
 * an editable quantity. bind stores the list and id on the holder and fills the views; the
 * holder's TextWatcher then parses each edit, stores it on the product and, when the quantity
 * really changed, writes the product back into the list and re-sets the LiveData so observers see
 * it. Items compare by id.
 */
package app.item;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import util.AppLog;
import util.ListUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.rblibv2.rbform.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import holder.BaseHolder;
import model.Product;

public class QuantityItem extends AbstractFlexibleItem<QuantityItem.QuantityItemHolder> {

    /**
     * Id of the product this row shows; a null id or an id absent from the list makes the row show
     * "-".
     */
    private final Integer itemId;
    /**
     * Shared product list; holders change its elements in place and then re-set the LiveData.
     */
    private final MutableLiveData<ArrayList<Product>> items;

    public QuantityItem(final MutableLiveData<ArrayList<Product>> items, final Integer itemId) {
        super();
        this.items = items;
        this.itemId = itemId;
    }

    @Override
    public int hashCode() {
        // A null id falls back to identity hashing.
        return itemId == null ? super.hashCode() : itemId.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_qty_ctl;
    }

    @Override
    public boolean equals(final Object other) {
        // Equal ids give equal hashes because Integer.hashCode is the value itself, e.g. id 7
        // hashes to 7 on both sides; items with a null id compare by identity hash.
        return (other instanceof QuantityItem) && (other.hashCode() == hashCode());
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, QuantityItemHolder holder, int position, List<Object> payloads) {
        holder.bind(items, itemId);
    }

    @Override
    public QuantityItemHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> instance) {
        return new QuantityItemHolder(view, instance);
    }

    public static class QuantityItemHolder extends BaseHolder implements TextWatcher {
        TextView nameView;
        TextInputLayout inputLayout;
        TextInputEditText quantityInput;

        private MutableLiveData<ArrayList<Product>> items;
        private Integer itemId;

        public QuantityItemHolder(final View itemView, final FlexibleAdapter adapter) {
            super(itemView, adapter);
            bindViews();
        }

        private void bindViews() {
            nameView = findView(R.id.valueText);
            inputLayout = findView(R.id.tilValue);
            quantityInput = findView(R.id.flexQty);
            // Registered once per holder; bind later repoints items and itemId, so the same
            // watcher always edits the current row's product.
            quantityInput.addTextChangedListener(this);
        }

        /**
         * Returns null when the LiveData, its list or the id is missing; otherwise whatever
         * ListUtil.find returns for matchesId.
         */
        public Product findSelectedItem() {
            if (items == null) return null;
            final var data = items.getValue();
            if (data == null) return null;
            if (itemId == null) return null;
            return ListUtil.find(data, this::matchesId);
        }

        private boolean matchesId(Product p) {
            // itemId is non-null here because findSelectedItem checks it first; equals compares
            // Integer values, so ids such as 1000 match where == on boxed Integers might not.
            return itemId.equals(p.id);
        }

        private void updateItem(Product selectedItem) {
            if (this.items == null) return;
            final var prods = this.items.getValue();
            if (prods == null || itemId == null) return;
            // The product is located again in the current list, then set back and the same list
            // passed to setValue, which notifies observers even though only an element changed.
            int index = ListUtil.indexOf(prods, this::isSameItem);
            if (index >= 0) {
                prods.set(index, selectedItem);
                this.items.setValue(prods);
            }
        }

        private boolean isSameItem(final Product p) {
            return itemId.equals(p.id);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Blank text counts as 0; text that parseInt rejects, such as "12a", a value past int
            // range, or digits with surrounding spaces, is logged and also becomes 0.
            int quantity = 0;
            if (!s.toString().trim().isEmpty()) {
                try { quantity = Integer.parseInt(s.toString()); }
                catch (Exception e) {
                    AppLog.error("FlexItemProductHolder", e);
                }
            }
            final var item = findSelectedItem();
            final var initialQty = item == null ? 0 : item.getQuantity();
            if (item != null)
                item.setQuantity(quantity);
            final var newQty = item == null ? 0 : item.getQuantity();
            // Skipping unchanged quantities stops bind's own setText from re-emitting the list:
            // the text it sets parses back to the stored quantity, so nothing is written.
            if (newQty != initialQty) {
                updateItem(item);
            }
        }

        /**
         * items and itemId are assigned before setText because setText fires afterTextChanged,
         * which must look up this row's product, not the one bound before.
         */
        public void bind(MutableLiveData<ArrayList<Product>> items, Integer id) {
            this.items = items;
            this.itemId = id;
            final var selectedItem = findSelectedItem();
            if (selectedItem == null) {
                nameView.setText("-");
                inputLayout.setVisibility(View.GONE);
            } else {
                // For example, name Tea and price 3 show "Tea - $3".
                nameView.setText(selectedItem.name + " - $" + selectedItem.price);
                inputLayout.setVisibility(View.VISIBLE);
                quantityInput.setText(Integer.toString(selectedItem.getQuantity()));
            }
        }

    }

}
