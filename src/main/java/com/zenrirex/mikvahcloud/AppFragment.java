/*
 * Base fragment that records its host when the host is an AppActivity, binds views through
 * ButterKnife on request and unbinds them when the view is destroyed. Subclasses must call
 * bindViews with their inflated view. Otherwise the unbinder stays null and onDestroyView skips
 * the unbind. getApp reads MyApp through the stored activity.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import util.AppLog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenrirex.app.managed.ManagedFragment;

public abstract class AppFragment extends ManagedFragment {

    protected AppActivity activity;
    private Unbinder unbinder;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    protected void beginTransition(ViewGroup container, @Nullable Transition transition) {

        // Any exception from starting the transition is logged and swallowed, so callers go on
        // with their layout changes.
        try {
            TransitionManager.beginDelayedTransition(
                    container,
                    transition != null ? transition : new AutoTransition()
            );
        } catch (Exception e) {
            AppLog.error(e);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves activity null, and getApp then passes null to MyApp.from.
        if (context instanceof AppActivity) {
            activity = (AppActivity)context;
        }
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    protected void onInitLayout(Bundle savedInstanceState, ViewState viewState) {
        super.onInitLayout(savedInstanceState, viewState);
    }

    public void bindViews(View view) {
        // The Unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, view);
    }

    public MyApp getApp() {
        return MyApp.from(this.activity);
    }

}
