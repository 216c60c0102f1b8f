/*
 * A footer item for endless scrolling that shows or hides a progress bar. Each bindViewHolder
 * first hides the bar, then updates loadState from the adapter's endless-scroll flag and the
 * NO_MORE_LOAD payload. It shows the bar only in MORE_TO_LOAD while no swipe refresh is running.
 * NO_MORE_LOAD, ON_CANCEL and ON_ERROR keep the bar hidden for one bind and then reset to
 * MORE_TO_LOAD.
 */
package com.zenrirex.mikvahcloud.flex;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.mikvahcloud.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class FlexProgressItem extends AbstractFlexibleItem<FlexProgressItem.ProgressViewHolder> {

    /**
     * Starts as MORE_TO_LOAD and persists across binds, so one bind's outcome affects the next.
     */
    private LoadState loadState = LoadState.MORE_TO_LOAD;

    @Nullable
    private final SwipeRefreshLayout refreshLayout;

    public FlexProgressItem(@Nullable SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override public void bindViewHolder(FlexibleAdapter adapter, ProgressViewHolder holder,
                                   int position, List payloads) {

        // Default visibility to GONE
        holder.progressBar.setVisibility(View.GONE);

        // With endless scrolling off, the state becomes DISABLE_ENDLESS, and the switch below
        // leaves the bar hidden.
        if (!adapter.isEndlessScrollEnabled()) {
            setLoadState(LoadState.DISABLE_ENDLESS);
        } else {
            if (payloads.contains(Payload.NO_MORE_LOAD)) {
                setLoadState(LoadState.NO_MORE_LOAD);
            }
        }

        switch (loadState) {
            case MORE_TO_LOAD:
                // While the swipe refresh is spinning, the bar stays hidden so only one loading
                // indicator shows; a null refreshLayout always lets it show.
                if (refreshLayout == null || !refreshLayout.isRefreshing()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case DISABLE_ENDLESS:
                break;
            case NO_MORE_LOAD:
                // For example, a bind carrying the NO_MORE_LOAD payload keeps the bar hidden and
                // resets the state, so the next bind without that payload shows the bar again.
                setLoadState(LoadState.MORE_TO_LOAD);
                break;
            case ON_CANCEL:
                setLoadState(LoadState.MORE_TO_LOAD);
                break;
            case ON_ERROR:
                setLoadState(LoadState.MORE_TO_LOAD);
                break;
            default:
        }
    }

    private void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    @Override public int getLayoutRes() {
        return R.layout.flex_progress_item;
    }

    /**
     * Equality is by identity, so each progress item equals only itself; the inherited hashCode
     * stays consistent with this.
     */
    @Override public boolean equals(Object o) {
        return (this == o);
    }

    @Override public ProgressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    public enum LoadState {
        MORE_TO_LOAD, DISABLE_ENDLESS, NO_MORE_LOAD, ON_CANCEL, ON_ERROR
    }

    static class ProgressViewHolder extends FlexibleViewHolder {

        @BindView(R.id.progressBar) ProgressBar progressBar;

        ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * Adds no animators, so this row appears without a scroll animation.
         */
        @Override public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
            // Don't add animations by default
        }
    }
}
