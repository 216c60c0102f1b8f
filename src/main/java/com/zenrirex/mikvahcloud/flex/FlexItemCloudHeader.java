package com.zenrirex.mikvahcloud.flex;

import android.view.View;
import android.widget.TextView;

import b0.DimenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.mikvahcloud.R;

import d0.RecyclerAdapter;

import g0.FlexItemHeaderBase;

import i0.ItemHolder;

import java.util.List;

/**
 * Section header row. Equality is by title, so headers with the same text count as the same item.
 */
public class FlexItemCloudHeader extends FlexItemHeaderBase<FlexItemCloudHeader.Holder> {

	private final String title;

	public FlexItemCloudHeader(String title) {
		this.title = title;
	}

	@Override
	public int getLayoutId() {
		return R.layout.flex_row_cloud_header;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof FlexItemCloudHeader
				&& DimenUtils.equal(title, ((FlexItemCloudHeader)o).title));
	}

	/**
	 * title must be non-null: this dereferences it directly.
	 */
	@Override
	public int hashCode() {
		return title.hashCode();
	}

	@Override
	public void bindViewHolder(RecyclerAdapter adapter, Holder holder, int position, List payloads) {
		holder.bindTitle(title);
	}

	@Override
	public Holder createViewHolder(View itemView, RecyclerAdapter adapter) {
		return new Holder(itemView, adapter);
	}

	static class Holder extends ItemHolder {
		@BindView(R.id.textView1) TextView textView1;

		Holder(View itemView, RecyclerAdapter adapter) {
			super(itemView, adapter);
			ButterKnife.bind(this, itemView);
		}

		void bindTitle(String title) {
			textView1.setText(title);
		}
	}
}
