/*
 * Base class for the app's activities. It holds the optional toolbar and loading overlay, gives
 * typed access to MyApp and treats a visible overlay as busy. showLoading and hideLoading do
 * nothing when the layout has no overlay.
 */
package com.zenrirex.mikvahcloud;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import util.KeyEventUtils;

import butterknife.BindView;

import framework.ModuleActivity;

public abstract class AppActivity extends ModuleActivity {

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Nullable
    @BindView(R.id.loadingOverlay)
    RelativeLayout loadingOverlay;

    public MyApp getApp() {
        return MyApp.from(this);
    }

    @Override
    protected boolean isBusy() {
        // A visible overlay counts as busy whatever the base class reports.
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.isBusy();
    }

    public void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingOverlay != null) {
            // The keyboard is hidden first so it does not stay over the overlay.
            KeyEventUtils.hideKeyboard(this);
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar behaves like Back.
        this.onBackPressed();
        return true;
    }

}
