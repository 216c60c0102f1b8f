package app.item;

import android.text.TextUtils;
import android.view.View;

import com.zenrirex.rblibv2.rbform.R;

import adapter.RecyclerAdapter;
import base.SimpleListItem;
import databinding.ItemSubBinding;
import util.DimenUtils;
import viewholder.ItemHolder;

import java.util.List;

/**
 * List row showing a title, with an optional subtitle and note.
 */
public class TextItem extends SimpleListItem<TextItem.TextItemHolder> {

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
    public int getLayoutId() {
        return R.layout.item_sub;
    }

    @Override
    public boolean equals(final Object other) {
        // Equality looks at the title only, so rows that differ just in subtitle or note compare
        // equal.
        return (other instanceof TextItem && DimenUtils.areEqual(title, ((TextItem) other).title));
    }

    @Override
    public int hashCode() {
        // Hashes the title alone to stay consistent with equals; a null title throws
        // NullPointerException here.
        return title.hashCode();
    }

    @Override
    public void bind(RecyclerAdapter adapter, TextItemHolder holder, int position, List payloads) {
        holder.bindText(this);
    }

    @Override
    public TextItemHolder createHolder(final View v, final RecyclerAdapter instance) {
        return new TextItemHolder(v, instance);
    }

    static class TextItemHolder extends ItemHolder {

        private final ItemSubBinding binding;

        TextItemHolder(final View view, final RecyclerAdapter adapter) {
            super(view, adapter);
            binding = ItemSubBinding.bind(view);
        }

        void bindText(final TextItem item) {
            binding.titleView.setText(item.title);
            // A null or empty subtitle hides its view. The text is still set, so a recycled holder
            // never shows the previous row's subtitle.
            binding.subtitleView.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
            binding.subtitleView.setText(item.subtitle);
            // The note follows the same rule as the subtitle.
            binding.noteView.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
            binding.noteView.setText(item.note);
        }

    }

}
