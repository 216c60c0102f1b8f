package com.zenrirex.modules;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.zenrirex.app.modular.ActivityModule;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.rblibv2.R;

import framework.ModuleActivity;

/**
 * Controls the ActionBar and the navigation drawers for a ModuleActivity.
 */
@SuppressLint("RtlHardcoded")
public class ActivityModuleActionBarDrawer extends ActivityModule
{
    private final Handler handler = new Handler();
    private DrawerLayout drawerLayout;
    private String title;
    private Integer titleResId;
    private boolean startDrawerEnabled;
    private boolean endDrawerEnabled;
    private boolean leftDrawerEnabled;
    private boolean rightDrawerEnabled;
    private ActionBarDrawerToggle drawerToggle;

    protected ActivityModuleActionBarDrawer()
    {
        super(null);
    }

    /**
     * Each drawer the layout holds (by its layout_gravity) is enabled, and the toggle shows the
     * drawer button in the action bar.
     */
    public ActivityModuleActionBarDrawer(ModuleActivity activity, DrawerLayout drawerLayout, int titleResId)
    {
        super(activity);
        this.drawerLayout = drawerLayout;
        this.titleResId = titleResId;
        for(int i = 0; i < drawerLayout.getChildCount(); i++)
        {
            int gravity = ((DrawerLayout.LayoutParams) drawerLayout.getChildAt(i).getLayoutParams()).gravity;
            startDrawerEnabled |= gravity == Gravity.START;
            endDrawerEnabled |= gravity == Gravity.END;
            leftDrawerEnabled |= gravity == Gravity.LEFT;
            rightDrawerEnabled |= gravity == Gravity.RIGHT;
        }
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * drawerLayout is read only for drawers flagged enabled, so with every flag false it is never
     * touched.
     */
    private boolean isAnyDrawerOpen()
    {
        return (startDrawerEnabled && drawerLayout.isDrawerOpen(Gravity.START)) || (endDrawerEnabled && drawerLayout.isDrawerOpen(Gravity.END)) || (leftDrawerEnabled && drawerLayout.isDrawerOpen(Gravity.LEFT)) || (rightDrawerEnabled && drawerLayout.isDrawerOpen(Gravity.RIGHT));
    }

    @Override
    public boolean onBackPressed()
    {
        // This covers the case where hitting to back to close the drawer and does not consume the back button for other modules.
        if(isAnyDrawerOpen())
        {
            // Closes every open drawer and consumes back. Returning false lets other modules
            // handle the press.
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ModuleActivity activity = (ModuleActivity) getActivity();
        if(activity == null)
        {
            return false;
        }
        // Home goes up while the up arrow shows; otherwise the toggle opens or closes the drawer.
        if(item.getItemId() == android.R.id.home && !drawerToggle.isDrawerIndicatorEnabled())
        {
            activity.onSupportNavigateUp();
            return true;
        }
        return drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        ModuleActivity activity = (ModuleActivity) getActivity();
        if(activity == null)
        {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar == null)
        {
            return;
        }

        boolean titleSet = false;
        boolean subtitleSet = false;
        boolean overrideNavButton = false;
        boolean homeUpEnabled = false;

        ManagedFragment fragment = activity.getCurrentFragment();
        if(fragment != null && !fragment.isDetached())
        {
            // A fragment can set ARG_KEY_SHOW_MENU_BUTTON_OVERRIDE in its arguments to show the
            // drawer button instead of the up arrow. Missing arguments mean no override.
            overrideNavButton = fragment.getArguments() != null && fragment.getArguments().getBoolean("ARG_KEY_SHOW_MENU_BUTTON_OVERRIDE");
            CharSequence title = fragment.getTitle(activity);
            if(title != null)
            {
                titleSet = true;
                activity.setTitle(title);
            }

            CharSequence subtitle = fragment.getSubtitle(activity);
            if(subtitle != null)
            {
                subtitleSet = true;
                actionBar.setSubtitle(subtitle);
            }

            // The up arrow is shown only when there is no override and the fragment asks for it.
            homeUpEnabled = !overrideNavButton && fragment.showsHomeAsUp();
        }

        // Fallback to drawer title if item does not have a title set or drawer is opened
        if(!titleSet || isAnyDrawerOpen())
        {
            // While any drawer is open, this replaces even a title the fragment set. The resource
            // id takes precedence over the title string here.
            if(titleResId != null)
            {
                activity.setTitle(this.titleResId);
            }
            else if(this.title != null)
            {
                activity.setTitle(this.title);
            }
        }

        // Subtitle is only supplied by fragment. Clear it when none was set.
        if(!subtitleSet)
        {
            actionBar.setSubtitle(null);
        }

        // Change drawer lock modes based on what drawers are supported.
        boolean drawerYieldedToBuiltInMenu = false;
        // Each enabled drawer is unlocked when isDrawerLockable allows it, otherwise locked
        // closed. Disabled drawers keep whatever lock mode they had. Any unlocked drawer turns the
        // home button on below.
        if(startDrawerEnabled)
        {
            if(isDrawerLockable(Gravity.START))
            {
                drawerYieldedToBuiltInMenu = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            }
        }

        if(endDrawerEnabled)
        {
            if(isDrawerLockable(Gravity.END))
            {
                drawerYieldedToBuiltInMenu = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        }

        if(leftDrawerEnabled)
        {
            if(isDrawerLockable(Gravity.LEFT))
            {
                drawerYieldedToBuiltInMenu = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            }
        }

        if(rightDrawerEnabled)
        {
            if(isDrawerLockable(Gravity.RIGHT))
            {
                drawerYieldedToBuiltInMenu = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        }

        // Show the home button for home as up or an unlocked drawer
        if(!homeUpEnabled && !drawerYieldedToBuiltInMenu)
        {
            // Disable home as up and hamburger drawer
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
        else
        {
            // Enable home as up or hamburger drawer
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The drawer button shows unless the up arrow is wanted; synced once the bar is updated.
        drawerToggle.setDrawerIndicatorEnabled(!homeUpEnabled);
        handler.post(drawerToggle::syncState);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner)
    {
        // Drops pending posts so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy(owner);
    }

    // Hook to yield to any built in drawer locks or unlocks
    protected boolean isDrawerLockable(int gravity)
    {
        // Defaults to true, which unlocks every enabled drawer. Subclasses return false for a side
        // to keep that drawer locked closed.
        return true;
    }
}
