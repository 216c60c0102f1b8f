/*
 * Header row for a FlexibleAdapter list that shows one title string in textView1. Items compare
 * equal when DimenUtils.isEqual accepts their titles, and the hash comes from the title, so
 * hashCode needs a non-null title.
 */
package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.TextView;

import util.DimenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.mikvahcloud.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class FlexItemCloudHeader extends AbstractHeaderItem<FlexItemCloudHeader.Holder> {

	private final String title;

	public FlexItemCloudHeader(String title) {
		this.title = title;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.flex_row_cloud_header;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof FlexItemCloudHeader
				&& DimenUtils.isEqual(title, ((FlexItemCloudHeader)o).title));
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, Holder holder, int position, List payloads) {
		holder.bindTitle(title);
	}

	@Override
	public Holder createViewHolder(View itemView, FlexibleAdapter adapter) {
		return new Holder(itemView, adapter);
	}

	/**
	 * Binds textView1 once when created. bindTitle only sets its text, so a recycled holder shows
	 * whichever title was bound last.
	 */
	static class Holder extends FlexibleViewHolder {
		@BindView(R.id.textView1) TextView textView1;

		Holder(View itemView, FlexibleAdapter adapter) {
			super(itemView, adapter);
			ButterKnife.bind(this, itemView);
		}

		void bindTitle(String title) {
			textView1.setText(title);
		}
	}
}
