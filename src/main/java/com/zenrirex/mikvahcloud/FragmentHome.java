/*
 * Runs the home screen list, which shows upcoming appointments for a logged-in user, mikvahs near
 * the last known location when there are none or the user is logged out, and mikvahs near a place
 * picked in the search box. listMode records which of these lists is showing, and onRefresh picks
 * its path from that value and from login state. Bookings and nearby results live in listAdapter,
 * while search results live in searchAdapter, and switching modes swaps which adapter the
 * RecyclerView holds. A refresh asked for while the fragment is not resumed is deferred through
 * refreshPending to onStart, and a nearby load that finds no location sets locationPending so
 * onVisible can try again. Appointment actions and booking taps arrive through the listener
 * interfaces this fragment implements.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import app.item.EmptyStateController;

import util.AppLog;
import util.DimenUtils;

import butterknife.BindView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.snackbar.Snackbar;
import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.mikvahcloud.flex.FlexItemAppointment;
import com.zenrirex.mikvahcloud.flex.FlexItemCloudHeader;
import com.zenrirex.mikvahcloud.flex.FlexItemMikvah;
import com.zenrirex.mikvahcloud.flex.FlexProgressItem;

import core.AuthEvents;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import locator.LocationHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

import model.Appointment;
import model.Mikvah;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;
import api.ApiService;

import response.ApiMessage;

public class FragmentHome extends AppFragment implements FlexItemAppointment.Listener, FlexItemMikvah.BookClickListener, SwipeRefreshLayout.OnRefreshListener, PlaceSelectionListener {
    /**
     * Endless-scroll listener that fetches further pages of 10 mikvahs near a fixed "lat,lng"
     * string and appends them to the adapter it was built with. The nearby list and the search
     * list both use it.
     */
    public class MikvahLoadMoreListener implements FlexibleAdapter.EndlessScrollListener {
        private final String latLng;
        private final FlexibleAdapter<IFlexible<?>> adapter;

        public MikvahLoadMoreListener(FlexibleAdapter<IFlexible<?>> adapter, String latLng) {
            this.adapter = adapter;
            this.latLng = latLng;
        }

        @Override
        public void noMoreLoad(int i) {
            AppLog.debug("FragmentHome", "No more load");
        }

        @Override
        public void onLoadMore(int totalCount, int page) {
            // An empty adapter restarts from the first page whatever page was passed. For example,
            // totalCount 0 with page 3 requests page 1, while totalCount 10 with page 1 requests
            // page 2.
            if (totalCount == 0) {
                page = 0;
            }
            // the server counts pages from 1
            ApiClient.get(activity).searchMikvahs("geolocation", latLng, 10, page + 1).enqueue(new ApiCallback<ArrayList<Mikvah>>(FragmentHome.this) {
                @Override
                protected void onError(ApiError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    error.show(activity);
                    // Completing with null ends the pending load without adding items, so the
                    // adapter does not stay stuck in its loading state after an error.
                    adapter.onLoadMoreComplete(null);
                    stateManager.updateEmptyState();
                }

                @Override
                protected void onSuccess(ArrayList<Mikvah> list) {
                    swipeRefreshLayout.setRefreshing(false);
                    ArrayList flexItems = new ArrayList<>(DimenUtils.size(list));
                    for (Mikvah mikvah : list) {
                        flexItems.add(new FlexItemMikvah(mikvah, FragmentHome.this));
                    }
                    // Handing the new items to onLoadMoreComplete appends them and ends the
                    // loading state.
                    adapter.onLoadMoreComplete(flexItems);
                    stateManager.updateEmptyState();
                }
            });
        }
    }

    /**
     * Places autocomplete restricted to US regions and returning only id, name and coordinates,
     * with a hook that reports when its text is cleared.
     */
    public static class PlaceSearchFragment extends AutocompleteSupportFragment {
        private View clearButton;
        private Runnable clearListener;
        private EditText searchInput;

        @Override
        public PlaceSearchFragment setText(CharSequence query) {
            super.setText(query);
            // Null and empty text both count as a clear. FragmentHome's back handling calls
            // setText("") to reach this path.
            if (query == null || TextUtils.isEmpty(query)) {
                if (clearListener != null) {
                    clearListener.run();
                }
            }
            return this;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setTypeFilter(TypeFilter.REGIONS);
            setCountry("US");
            // Requesting LAT_LNG here is what lets onPlaceSelected read place.getLatLng().
            setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The two views are found once here so onViewStateRestored can check them.
            clearButton = view.findViewById(R.id.place_search_clear);
            searchInput = view.findViewById(R.id.place_search_input);
        }

        @Override
        public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            // After a restore, the clear button is shown again whenever the input still holds
            // text.
            if (clearButton.getVisibility() == View.GONE && !TextUtils.isEmpty(searchInput.getText())) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        public void setOnClearListener(Runnable clearListener) {
            this.clearListener = clearListener;
        }
    }


    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.contentLoading)
    ProgressBar contentLoading;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cardView)
    CardView cardViewSearch;

    /**
     * Created in onInitLayout; it switches between the list and the empty state after each load.
     */
    private EmptyStateController stateManager;
    /**
     * Set when a nearby load found no location; onVisible uses it to retry.
     */
    private boolean locationPending;
    /**
     * Set by refreshIfVisible while the fragment is not resumed, and consumed by onStart or by the
     * next onRefresh.
     */
    private boolean refreshPending;
    private PlaceSearchFragment placeSearchFragment;

    /**
     * Holds 0 until a load sets it; any value other than LIST_SEARCH sends onRefresh down the
     * bookings-or-nearby path.
     */
    private int listMode;
    private static final int LIST_BOOKINGS = 1;
    private static final int LIST_NEARBY = 2;
    private static final int LIST_SEARCH = 3;
    private FlexibleAdapter<IFlexible<?>> listAdapter;
    private FlexibleAdapter<IFlexible<?>> searchAdapter;
    /**
     * "lat,lng" of the last picked place, reused when onRefresh runs in search mode.
     */
    private String searchLatLng;

    /**
     * The flag is stored as "needs_merge"; onInitLayout shows the merge dialog once and then
     * resets it.
     */
    public static FragmentHome newInstance(boolean mergeAccts) {
        Bundle args = new Bundle();
        args.putBoolean("needs_merge", mergeAccts);

        FragmentHome fragment = new FragmentHome();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A login or logout reloads the list now if the fragment is resumed, or marks it for
        // later. The subscription is handed to addDisposable.
        AuthEvents.loginChanged.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(@NonNull Boolean value) {
                refreshIfVisible();
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onInitLayout(Bundle savedInstanceState, ManagedFragment.ViewState state) {
        super.onInitLayout(savedInstanceState, state);
        setHasOptionsMenu(true);
        setRootScreen(true);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle("");

        // A restored view whose adapter still holds items keeps its list, and the setup and first
        // load below are skipped.
        if (state.restored && listAdapter != null && listAdapter.getItemCount() > 0) {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        stateManager = new EmptyStateController(this, recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);

        placeSearchFragment = new PlaceSearchFragment();
        placeSearchFragment.setOnClearListener(new Runnable() {
            @Override
            public void run() {
                listMode = LIST_BOOKINGS;
                onRefresh();
            }
        });
        // replace leaves one search fragment in the container even if this runs again.
        getChildFragmentManager().beginTransaction().replace(R.id.place_search_container, placeSearchFragment).commit();
        placeSearchFragment.setOnPlaceSelectedListener(this);

        // First load; the path it takes depends on listMode and login state.
        onRefresh();

        if (getArguments() != null && getArguments().containsKey("needs_merge") && getArguments().getBoolean("needs_merge")) {
            // The flag is reset in the arguments so the merge dialog and settings push do not
            // repeat the next time the layout is initialized.
            getArguments().putBoolean("needs_merge", false);
            new AlertDialog.Builder(activity).setTitle(R.string.account_merged_title).setMessage(R.string.account_merged_message).setPositiveButton(android.R.string.ok, null).show();
            pushFragment(FragmentSettings.newInstance());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.home_title);
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "FragmentHome";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs a refresh that was requested while the fragment was not resumed.
        if (refreshPending) {
            onRefresh();
        }
    }

    @Override
    public void onPlaceSelected(@NonNull Place place) {
        // Builds the same "lat,lng" format as loadNearbyMikvahs; for example, latitude 40.5 and
        // longitude -74.25 give "40.5,-74.25".
        searchLatLng = Double.toString(place.getLatLng().latitude) + "," + Double.toString(place.getLatLng().longitude);
        listMode = LIST_SEARCH;

        // The first search creates the adapter, and later searches clear and reuse it, with
        // onLoadMoreComplete(null) ending any load the previous search left pending.
        if (searchAdapter == null) {
            searchAdapter = new FlexibleAdapter<>(null);
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.clear();
            recyclerView.setAdapter(searchAdapter);
            searchAdapter.onLoadMoreComplete(null);
        }
        // The list is shown before any result arrives so the empty state does not flash during the
        // first page load.
        stateManager.showList();
        // The search adapter starts empty, so loading at startup makes the listener fetch page 1
        // right away.
        searchAdapter.setEndlessScrollListener(new MikvahLoadMoreListener(searchAdapter, searchLatLng), new FlexProgressItem(swipeRefreshLayout))
                .setEndlessPageSize(10).setLoadingMoreAtStartUp(true);
    }

    @Override
    public void onError(Status status) {
        AppLog.error("FragmentHome", "Places Error");
    }


    @Override
    public boolean onBackPressed() {
        // In search mode, back clears the search text instead of leaving; the clear listener then
        // switches to bookings and refreshes.
        if (listMode == LIST_SEARCH) {
            placeSearchFragment.setText("");
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        refreshPending = false;
        // Search mode reloads results for searchLatLng through the endless listener and never
        // calls getAppointments.
        if (listMode == LIST_SEARCH) {
            if (this.listAdapter == null) {
                this.searchAdapter = new FlexibleAdapter<>(null);
                recyclerView.setAdapter(searchAdapter);
                stateManager.showList();
            } else {
                this.searchAdapter.clear();
                recyclerView.setAdapter(searchAdapter);
                stateManager.showList();
                searchAdapter.onLoadMoreComplete(null);
            }
            // The search path relies on the endless-scroll loader, so the centered spinner stays
            // hidden.
            contentLoading.setVisibility(View.GONE);
            searchAdapter.setEndlessScrollListener(new MikvahLoadMoreListener(searchAdapter, searchLatLng), new FlexProgressItem(swipeRefreshLayout))
                    .setEndlessPageSize(10).setLoadingMoreAtStartUp(true);
            return;
        }

        // Reattaching the cleared listAdapter takes any search results off screen before the new
        // load.
        if (listAdapter != null) {
            listAdapter.clear();
            recyclerView.setAdapter(listAdapter);
            stateManager.showList();
        }
        // A pull-to-refresh already shows its own indicator, so the centered spinner is only shown
        // for other refreshes.
        if (!swipeRefreshLayout.isRefreshing()) {
            contentLoading.setVisibility(View.VISIBLE);
        }

        if (getApp().isLoggedIn()) {
            ApiService api = ApiClient.get(activity);
            api.getAppointments().enqueue(new ApiCallback<ArrayList<Appointment>>(this) {
                @Override
                protected void onError(ApiError error) {
                    contentLoading.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    error.show(activity);
                    stateManager.updateEmptyState();
                }

                @Override
                protected void onSuccess(ArrayList<Appointment> appointments) {
                    ((ActivityMain) activity).updateGeofences(appointments);
                    // Only a non-empty result selects the bookings list; zero appointments fall
                    // through to the nearby list.
                    if (appointments.size() > 0) {
                        listMode = LIST_BOOKINGS;
                        beginTransition(coordinatorLayout, new Slide());
                        contentLoading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        ArrayList flexItems = new ArrayList<>();
                        for (Appointment appointment : appointments) {
                            flexItems.add(new FlexItemAppointment(appointment, FragmentHome.this));
                        }
                        // A fresh adapter is built on each load. The header is singular only for
                        // exactly one appointment: 1 item uses upcoming_appointment, and 3 use
                        // upcoming_appointments.
                        FragmentHome.this.listAdapter = new FlexibleAdapter<>(flexItems);
                        FragmentHome.this.listAdapter
                                .addScrollableHeader(new FlexItemCloudHeader(activity.getString(DimenUtils.size(flexItems) == 1 ? R.string.upcoming_appointment : R.string.upcoming_appointments)));
                        recyclerView.setAdapter(listAdapter);
                        stateManager.updateEmptyState();
                    } else {
                        loadNearbyMikvahs();
                    }
                }
            });

        } else {
            ((ActivityMain) activity).updateGeofences(null);
            // Logged-out users see the nearby list after geofences are updated with null.
            loadNearbyMikvahs();
        }

    }

    public void loadNearbyMikvahs() {
        // The mode is set before the location check, so a load waiting on location still counts as
        // nearby for onVisible.
        listMode = LIST_NEARBY;
        Location location = ((ActivityMain) activity).getLastLocation();
        if (location != null) {
            String latLng = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());

            ApiClient.get(activity).searchMikvahs("geolocation", latLng, 10, 1).enqueue(new ApiCallback<ArrayList<Mikvah>>(this) {
                @Override
                protected void onError(ApiError error) {
                    contentLoading.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    error.show(activity);
                    stateManager.updateEmptyState();
                }

                @Override
                protected void onSuccess(ArrayList<Mikvah> list) {
                    contentLoading.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    beginTransition(coordinatorLayout, new Slide());

                    ArrayList flexItems = new ArrayList();
                    for (Mikvah mikvah : list) {
                        flexItems.add(new FlexItemMikvah(mikvah, FragmentHome.this));
                    }
                    listAdapter = new FlexibleAdapter<>(flexItems);
                    listAdapter.addScrollableHeader(new FlexItemCloudHeader(activity.getString(R.string.nearby_mikvahs)));
                    recyclerView.setAdapter(listAdapter);
                    stateManager.updateEmptyState();

                    // The listener is attached after page 1 is already shown, so startup loading
                    // stays off and scrolling fetches the following pages.
                    listAdapter.setEndlessScrollListener(new MikvahLoadMoreListener(listAdapter, latLng), new FlexProgressItem(FragmentHome.this.swipeRefreshLayout)).setEndlessPageSize(10).setLoadingMoreAtStartUp(false);
                }
            });
        } else {
            // When location lookup has failed, the spinner is hidden and the empty state shown.
            // Otherwise the list stays visible with the spinner still up until onVisible retries.
            locationPending = true;
            if (((ActivityMain) activity).getLocationHelper().getState() == LocationHelper.State.FAILED) {
                contentLoading.setVisibility(View.GONE);
                stateManager.updateEmptyState();
            } else {
                stateManager.showList();
            }
        }
    }


    @Override
    public void onInfoConfirmed(Appointment appointment) {
        activity.showLoading();

        // On success only a snackbar with the server's message appears, and the list is not
        // reloaded here.
        ApiClient.get(activity).removeAppointment(appointment.id).enqueue(new ApiCallback<ApiMessage>(this) {
            @Override
            protected void onError(ApiError error) {
                activity.hideLoading();
                error.show(activity);
            }

            @Override
            protected void onSuccess(ApiMessage apiMessage) {
                activity.hideLoading();
                Snackbar.make(recyclerView, apiMessage.message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Appointment appointment) {
        activity.showLoading();

        ApiClient.get(activity).cancelAppointment(appointment.id).enqueue(new ApiCallback<ApiMessage>(this) {
            @Override
            protected void onError(ApiError error) {
                activity.hideLoading();
                error.show(activity);
            }

            @Override
            protected void onSuccess(ApiMessage apiMessage) {
                activity.hideLoading();
                (new android.app.AlertDialog.Builder(activity)).setMessage(apiMessage.message)
                        .setPositiveButton(android.R.string.ok, null).show();
                // Cancel reloads the whole list after the dialog is shown.
                onRefresh();
            }
        });
    }

    @Override
    public void onReschedule(Appointment appointment) {
        pushFragment(FragmentBookAppointment.newInstanceForAppointment(appointment));
    }

    @Override
    public void onCheckIn(final FlexItemAppointment.Holder holder, Appointment appointment) {
        activity.showLoading();

        ActivityMain activityMain = (ActivityMain) activity;
        Location location = activityMain.getLastLocation();
        // Boxed so that, with no known location, null coordinates are sent with the check-in.
        Double lat = null;
        Double lng = null;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        ApiClient.get(activity).checkIn(appointment.id, lat, lng).enqueue(new ApiCallback<Appointment>(this) {
            @Override
            protected void onError(ApiError error) {
                activity.hideLoading();
                error.show(activity);
            }

            @Override
            protected void onSuccess(Appointment result) {
                activity.hideLoading();
                // Only the tapped row is rebound with the returned appointment; the rest of the
                // list is left as it is.
                holder.bind(result, FragmentHome.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Settings require login; otherwise the login flow starts instead.
            if (getApp().isLoggedIn()) {
                pushFragment(FragmentSettings.newInstance());
            } else {
                getApp().startLogin(activity);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBookClick(View view, Mikvah mikvah) {
        if (getApp().isLoggedIn()) {
            pushFragment(FragmentBookAppointment.newInstanceForMikvah(mikvah));
        } else {
            getApp().startLogin(activity);
        }
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Retries only when a location was being awaited, search mode is not active, and nothing
        // is listed yet.
        if (locationPending && listMode != LIST_SEARCH && (listAdapter == null || listAdapter.getItemCount() == 0)) {
            onRefresh();
        }
    }

    public void refreshIfVisible() {
        // The null check covers the case where the views are not bound, and it defers the refresh
        // just as a non-resumed fragment does.
        if (isResumed() && recyclerView != null) {
            onRefresh();
        } else {
            refreshPending = true;
        }
    }
}
