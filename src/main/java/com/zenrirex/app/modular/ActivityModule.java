package com.zenrirex.app.modular;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A piece of activity behaviour. Made with its activity, it registers itself there and then gets
 * the activity's lifecycle and its menu, Back, result, permission, configuration and save-state
 * calls. Made with null, it is attached to nothing and gets no calls.
 */
public abstract class ActivityModule implements LifecycleEventObserver {

	private ModularActivity activity;

	protected ActivityModule(@Nullable ModularActivity activity) {
		if (activity != null) {
			activity.addModule(this);
		}
	}

	void attach(@Nullable ModularActivity activity) {
		this.activity = activity;
	}

	/**
	 * The activity this module belongs to, or null once it is destroyed.
	 */
	@Nullable
	public ModularActivity getActivity() {
		return activity;
	}

	@Override
	public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
		switch (event) {
			case ON_START:
				onStart(source);
				break;
			case ON_PAUSE:
				onPause(source);
				break;
			case ON_STOP:
				onStop(source);
				break;
			case ON_DESTROY:
				onDestroy(source);
				break;
			default:
				break;
		}
	}

	public void onStart(@NonNull LifecycleOwner owner) {
	}

	public void onPause(@NonNull LifecycleOwner owner) {
	}

	public void onStop(@NonNull LifecycleOwner owner) {
	}

	public void onDestroy(@NonNull LifecycleOwner owner) {
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	/**
	 * @return true when the item was handled, which stops it going further.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * @return true to consume the press; false lets other modules and the activity handle it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
