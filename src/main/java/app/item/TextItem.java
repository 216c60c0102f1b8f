/*
 * Renders a plain text row with a title and an optional subtitle and note through view binding.
 * Each optional line is hidden when its text is null or empty and shown otherwise. The three
 * constructors differ only in which optional texts they set, the rest left null. Items compare by
 * title alone, so two items with the same title and different subtitles count as the same row.
 */
package app.item;

import android.text.TextUtils;
import android.view.View;

import com.zenrirex.rblibv2.rbform.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import databinding.ItemSubBinding;
import util.DimenUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class TextItem extends AbstractFlexibleItem<TextItem.TextItemHolder> {

    private final String title;
    private final String subtitle;
    private final String note;

    public TextItem(final String title) {
        super();
        this.title = title;
        subtitle = null;
        note = null;
    }

    public TextItem(final String title, final String subtitle) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        note = null;
    }

    public TextItem(final String title, final String subtitle, final String note) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_sub;
    }

    @Override
    public boolean equals(final Object other) {
        return (other instanceof TextItem && DimenUtils.isEqual(title, ((TextItem) other).title));
    }

    @Override
    public int hashCode() {
        // Follows the title only, matching equals.
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, TextItemHolder holder, int position, List payloads) {
        holder.bindText(this);
    }

    @Override
    public TextItemHolder createViewHolder(final View v, final FlexibleAdapter instance) {
        return new TextItemHolder(v, instance);
    }

    static class TextItemHolder extends FlexibleViewHolder {

        private final ItemSubBinding binding;

        TextItemHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            binding = ItemSubBinding.bind(view);
        }

        void bindText(final TextItem item) {
            binding.titleView.setText(item.title);
            // TextUtils.isEmpty treats both null and "" as empty, so either hides the line.
            binding.subtitleView.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
            binding.subtitleView.setText(item.subtitle);
            binding.noteView.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
            binding.noteView.setText(item.note);
        }

    }

}
