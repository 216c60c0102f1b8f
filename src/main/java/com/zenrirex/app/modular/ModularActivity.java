/*
 * Modules sit in one list and are called in list order. Menu preparation reaches every module, but
 * the returned value comes from super alone. An options item or a Back press stops at the first
 * module that returns true. Configuration, save-state, result and permission calls run super first
 * and then reach every module. After destruction, each module is detached and the list is emptied,
 * so no later call reaches them.
 */
package com.zenrirex.app.modular;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that hands its lifecycle and its menu, Back, result, permission, configuration and
 * save-state calls to the ActivityModules made with it, in the order they were made.
 */
public abstract class ModularActivity extends AppCompatActivity {

	/**
	 * Filled by addModule as each module is made, so the order in which modules are made decides
	 * which one first gets an options item or a Back press.
	 */
	private final List<ActivityModule> modules = new ArrayList<>();

	void addModule(ActivityModule module) {
		modules.add(module);
		module.attach(this);
		// Lifecycle events reach the module only through this observer;
		// ActivityModule.onStateChanged then turns them into onStart, onPause, onStop and
		// onDestroy.
		getLifecycle().addObserver(module);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Modules may add to or change the menu, but none of them can change whether it is shown.
		boolean show = super.onPrepareOptionsMenu(menu);
		for (ActivityModule module : modules) {
			module.onPrepareOptionsMenu(menu);
		}
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		for (ActivityModule module : modules) {
			// A true ends the loop, so later modules and super never see this item.
			if (module.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		for (ActivityModule module : modules) {
			// Once a module consumes the press, super is skipped and the activity does not go
			// back.
			if (module.onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (ActivityModule module : modules) {
			module.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		for (ActivityModule module : modules) {
			module.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityModule module : modules) {
			module.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (ActivityModule module : modules) {
			module.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The modules had their onDestroy through the lifecycle; from here they see no activity.
		for (ActivityModule module : modules) {
			// With null attached, getActivity returns null from here on.
			module.attach(null);
		}
		// Emptying the list drops the activity's references to its modules.
		modules.clear();
	}
}
