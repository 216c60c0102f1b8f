/*
 * Shows mikvahs near a given coordinate in an endlessly scrolling list and lets the user book one.
 * onRefresh creates or clears the FlexibleAdapter and arms endless loading with a page size of 10,
 * and the adapter then calls onLoadMore for each page. onLoadMore queries the server by
 * geolocation and hands the rows back through onLoadMoreComplete. The adapter is held by the
 * fragment, so a rebuilt layout reattaches it instead of loading again, and a pull to refresh
 * starts over from the first page.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.item.EmptyStateController;

import util.DimenUtils;

import butterknife.BindView;

import com.zenrirex.mikvahcloud.flex.FlexItemMikvah;
import com.zenrirex.mikvahcloud.flex.FlexProgressItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

import model.Mikvah;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

public class FragmentMikvahList extends AppFragment implements FlexItemMikvah.BookClickListener, FlexibleAdapter.EndlessScrollListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The search centre comes from the arguments; Bundle.getDouble gives 0.0 when a key is
     * missing.
     */
    private double latitude;
    private double longitude;

    /**
     * Created by the first onRefresh and kept across layout rebuilds.
     */
    private FlexibleAdapter<IFlexible> adapter;
    private EmptyStateController pageState;

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.latitude = args.getDouble("latitude");
        this.longitude = args.getDouble("longitude");
    }

    @Override
    protected void onInitLayout(Bundle savedInstanceState, com.zenrirex.app.managed.ManagedFragment.ViewState state) {
        super.onInitLayout(savedInstanceState, state);
        activity.setSupportActionBar(toolbar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);
        this.pageState = new EmptyStateController(this, recyclerView);

        // A kept adapter already holds the loaded pages, so it is only reattached. With no adapter
        // yet, onRefresh creates one and the first load starts.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        } else {
            onRefresh();
        }
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "FragmentMikvahList";
    }

    @Override
    public void onBookClick(View v, Mikvah mikvah) {
        // Only logged-in users reach the booking screen; everyone else is sent to login instead.
        if (getApp().isLoggedIn()) {
            pushFragment(FragmentBookAppointment.newInstanceForMikvah(mikvah));
        } else {
            getApp().startLogin(activity);
        }
    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // loading from the top restarts paging
        if (lastPosition == 0) {
            currentPage = 0;
        }
        // With latitude 40.5 and longitude -73.9 this sends "40.5,-73.9".
        String latLong = Double.toString(latitude) + "," + Double.toString(longitude);
        // Pages are requested one-based with 10 rows each, the same size given to
        // setEndlessPageSize. A restart at position 0 asks for page 1, and a currentPage of 2 asks
        // for page 3.
        ApiClient.get(activity)
                .searchMikvahs("geolocation", latLong, 10, currentPage + 1)
                .enqueue(new ApiCallback<ArrayList<Mikvah>>(this) {
            @Override
            protected void onSuccess(ArrayList<Mikvah> mikvahs) {
                // Stops the pull-to-refresh spinner in case a swipe started this load.
                swipeRefreshLayout.setRefreshing(false);
                ArrayList<IFlexible> newItems = new ArrayList<>(DimenUtils.size(mikvahs));
                for (Mikvah mikvah : mikvahs) {
                    FlexItemMikvah item = new FlexItemMikvah(mikvah, FragmentMikvahList.this);
                    newItems.add(item);
                }

                // Completing the load hands the page's rows to the adapter, which can then ask for
                // the next page when the user scrolls to the end.
                adapter.onLoadMoreComplete(newItems);
                pageState.updateEmptyState();
            }

            @Override
            protected void onError(ApiError apiError) {
                swipeRefreshLayout.setRefreshing(false);
                apiError.show(activity);
                // On failure the page ends with no new rows, so the empty-state view shows when
                // nothing was loaded.
                adapter.onLoadMoreComplete(null);
                pageState.updateEmptyState();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The first refresh builds an empty adapter. Later refreshes clear its rows, so paging
        // starts again from position 0.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.clear();
        }

        // Endless mode is armed again on every refresh, with a progress item tied to the swipe
        // layout. Loading at start-up has the adapter request the first page itself, so no fetch
        // is made here.
        adapter
                .setEndlessScrollListener(this, new FlexProgressItem(swipeRefreshLayout))
                .setEndlessPageSize(10)
                .setLoadingMoreAtStartUp(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_loading, container, false);
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.mikvah_list);
    }
}
