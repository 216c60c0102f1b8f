/*
 * Sets the activity's title, subtitle and home-as-up state each time the options menu is prepared.
 * It takes them from the current fragment while one is attached and falls back to this module's
 * title otherwise. It also turns a tap on the home item into up navigation.
 */
package com.zenrirex.modules;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;

import framework.ModuleActivity;

/**
 * Uniformly controls the ActionBar for a ModuleActivity.
 */
public class ActivityModuleActionBar extends ActivityModule
{
    private int titleResId;
    /**
     * When this is non-null, it is used instead of titleResId as the fallback title.
     */
    private String title;

    public ActivityModuleActionBar(ModuleActivity activity, int titleResId)
    {
        super(activity);
        this.titleResId = titleResId;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        ModuleActivity activity = (ModuleActivity) getActivity();
        if(activity == null)
        {
            return;
        }

        // These flags start false, so with no attached fragment the fallback title is used, the
        // subtitle is cleared and up is turned off.
        boolean titleSet = false;
        boolean subtitleSet = false;
        boolean homeUpEnabled = false;
        ActionBar actionBar = activity.getSupportActionBar();

        ManagedFragment fragment = activity.getCurrentFragment();
        if(fragment != null && !fragment.isDetached())
        {
            CharSequence title = fragment.getTitle(activity);
            if(title != null)
            {
                titleSet = true;
                activity.setTitle(title);
            }

            CharSequence subtitle = fragment.getSubtitle(activity);
            if(subtitle != null)
            {
                // A subtitle counts as set only when an action bar exists; without one, it is
                // skipped.
                if(actionBar != null)
                {
                    subtitleSet = true;
                    actionBar.setSubtitle(subtitle);
                }
            }

            homeUpEnabled = fragment.showsHomeAsUp();
        }

        // Fallback to default title if not set above
        if(!titleSet)
        {
            if(this.title != null)
            {
                activity.setTitle(this.title);
            }
            else
            {
                // Runs when no fragment title was given and no string title is held.
                activity.setTitle(titleResId);
            }
        }

        // Ensure not null
        if(actionBar == null)
        {
            return;
        }

        // Subtitle is only supplied by fragment. Clear it when none was set.
        if(!subtitleSet)
        {
            // Clearing the subtitle stops it from carrying over from the previous fragment.
            actionBar.setSubtitle(null);
        }

        // Toggle home as up
        if(homeUpEnabled)
        {
            // Showing the up arrow and enabling the home button go together, so the arrow is also
            // tappable and reaches onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        else
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button navigates up.
        ModularActivity activity = getActivity();
        // Returning true consumes the home item; any other item, or home with no activity, goes to
        // the base class.
        if(item.getItemId() == android.R.id.home && activity != null)
        {
            activity.onSupportNavigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
