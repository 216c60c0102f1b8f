/*
 * Switches a fragment between its RecyclerView and an empty-state layout, always setting the two
 * visibilities opposite each other so that one shows and one hides. The constructor looks up the
 * empty views once by id through the fragment. updateEmptyState picks the side from the adapter's
 * item count. showList and showEmpty can also be called directly to force either side.
 */
package app.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrirex.rblibv2.rbform.R;

import com.zenrirex.app.managed.ManagedFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class EmptyStateController {

    private final LinearLayout emptyView;
    private final TextView emptyTitle;
    private final TextView emptySubtitle;
    private final RecyclerView recyclerView;

    public EmptyStateController(ManagedFragment fragment, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        emptyView = (LinearLayout) fragment.findView(R.id.emptyView);
        emptyTitle = (TextView) fragment.findView(R.id.emptyTitle);
        emptySubtitle = (TextView) fragment.findView(R.id.emptySubtitle);
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void updateEmptyState() {
        final var adapter = recyclerView.getAdapter();
        // A missing adapter counts as empty. A FlexibleAdapter is counted by its main items only,
        // so rows outside that count never hide the empty view.
        final var count = adapter == null
            ? 0
            : adapter instanceof FlexibleAdapter ? ((FlexibleAdapter) adapter).getMainItemCount() : adapter.getItemCount();
        // For example, a FlexibleAdapter with zero main items shows the empty view even if it
        // holds other rows.
        if (count == 0)
            showEmpty();
        else
            showList();
    }

}
