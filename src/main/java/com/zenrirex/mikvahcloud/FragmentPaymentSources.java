/*
 * Lists the user's saved payment cards and lets the user add or delete one. onRefresh fetches all
 * cards and replaces the adapter's rows, and every change comes back to it: a delete calls it once
 * the server confirms, and the add dialog calls it through onPayment. Two spinners share the work:
 * the swipe layout's own indicator for a pull, and contentLoading for other loads and for deletes.
 * The adapter is held by the fragment, so a rebuilt layout reattaches the list already loaded.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import app.item.EmptyStateController;

import util.DimenUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrirex.mikvahcloud.flex.FlexItemCreditCard;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;

import model.PaymentCard;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;
import api.ApiService;

import response.MessageResponse;

public class FragmentPaymentSources extends AppFragment implements SwipeRefreshLayout.OnRefreshListener, FlexItemCreditCard.CardActionListener, DialogPaymentAdd.OnPaymentListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.contentLoading)
    ContentLoadingProgressBar contentLoading;

    /**
     * Created on the first successful load, from that load's rows, and kept across layout
     * rebuilds.
     */
    private FlexibleAdapter<IFlexible> adapter;
    private EmptyStateController pageState;

    @Override
    protected void onInitLayout(Bundle savedInstanceState, com.zenrirex.app.managed.ManagedFragment.ViewState state) {
        super.onInitLayout(savedInstanceState, state);
        activity.setSupportActionBar(toolbar);
        fab.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);
        this.pageState = new EmptyStateController(this, recyclerView);

        // A kept adapter shows the old list at once with no request; without one, onRefresh
        // performs the first load.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        } else {
            onRefresh();
        }
    }

    public static FragmentPaymentSources newInstance() {
        return new FragmentPaymentSources();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "FragmentPaymentSources";
    }

    @Override
    public void onDelete(PaymentCard paymentCard) {
        // The spinner stays up through the reload that follows a successful delete, because that
        // reload's onRefresh hides it. Only a failure hides it here.
        contentLoading.setVisibility(View.VISIBLE);
        ApiService client = ApiClient.get(activity);

        client.deleteCard(paymentCard.id).enqueue(new ApiCallback<MessageResponse>(this) {
            @Override
            protected void onSuccess(MessageResponse messageResponse) {
                // Reloads the whole list rather than removing the one row, so the list matches the
                // server.
                onRefresh();
            }

            @Override
            protected void onError(ApiError apiError) {
                contentLoading.setVisibility(View.GONE);
                apiError.show(activity);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull already shows the swipe indicator, so the centre spinner is used only for other
        // refreshes.
        if (!swipeRefreshLayout.isRefreshing()) {
            contentLoading.setVisibility(View.VISIBLE);
        }

        ApiService client = ApiClient.get(activity);

        client.getPaymentCards().enqueue(new ApiCallback<ArrayList<PaymentCard>>(this) {
            @Override
            protected void onSuccess(ArrayList<PaymentCard> cards) {
                beginTransition(recyclerView, new Slide());
                swipeRefreshLayout.setRefreshing(false);
                contentLoading.setVisibility(View.GONE);
                ArrayList<IFlexible> newItems = new ArrayList<>(DimenUtils.size(cards));

                for (PaymentCard card : cards) {
                    FlexItemCreditCard item = new FlexItemCreditCard(card, FragmentPaymentSources.this);
                    newItems.add(item);
                }

                // The first success builds the adapter from the rows. Later successes replace
                // every row, so a card deleted on the server disappears and no card is shown
                // twice.
                if (adapter == null) {
                    adapter = new FlexibleAdapter<>(newItems);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.clear();
                    adapter.addItems(0, newItems);
                }

                pageState.updateEmptyState();
            }

            @Override
            protected void onError(ApiError apiError) {
                // Both spinners are stopped on failure too; the list keeps whatever rows it had
                // before.
                swipeRefreshLayout.setRefreshing(false);
                contentLoading.setVisibility(View.GONE);
                apiError.show(activity);
                pageState.updateEmptyState();
            }
        });
    }

    /**
     * The view binding wires this to the fab's clicks.
     */
    @OnClick
    public void onFabClicked() {
        new DialogPaymentAdd()
                .setOnPaymentListener(this)
                .show(activity);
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

    /**
     * Called by the add dialog with the new card. The card itself is not used; the whole list is
     * reloaded instead.
     */
    @Override
    public void onPayment(PaymentCard paymentCard) {
        onRefresh();
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return getString(R.string.payment_methods);
    }
}
