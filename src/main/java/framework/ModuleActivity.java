package framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.app.modular.ModularActivity;

/**
 * Base activity: a ModularActivity that hosts its screens as fragments in one container, with a
 * back stack that showFragment pushes onto and goBack pops.
 */
public abstract class ModuleActivity extends ModularActivity {

	private static final String TAG_PREFIX = "ModuleActivity:screen:";

	@IdRes
	private int fragmentContainer;
	private final FragmentController fragmentController = new FragmentController();

	@NonNull
	public abstract String getScreenName();

	/**
	 * While busy (e.g. waiting for a request), Back is ignored.
	 */
	protected boolean isBusy() {
		return false;
	}

	public ModuleActivity getActivity() {
		return this;
	}

	/**
	 * The root view of the content set with setContentView.
	 */
	public View getRootLayout() {
		ViewGroup content = findViewById(android.R.id.content);
		return content.getChildCount() > 0 ? content.getChildAt(0) : content;
	}

	/**
	 * Hides or shows the activity's own toolbar (its layout's view with id toolbar), for screens
	 * whose fragments bring their own.
	 */
	public void setToolbarEnabled(boolean enabled) {
		View toolbar = findViewById(com.zenrirex.rblibv2.R.id.toolbar);
		if (toolbar != null) {
			toolbar.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setFragmentContainer(@IdRes int containerId) {
		this.fragmentContainer = containerId;
	}

	/**
	 * Shows the fragment as the first screen, or pushes it onto the back stack above the current one.
	 */
	public void showFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.findFragmentById(fragmentContainer) == null) {
			replaceFragment(fragment, new TransitionOptions().setAnimated(false));
			return;
		}
		String tag = TAG_PREFIX + (manager.getBackStackEntryCount() + 1);
		FragmentTransaction transaction = manager.beginTransaction();
		applyTransition(transaction, new TransitionOptions());
		transaction.replace(fragmentContainer, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Clears the back stack and puts the fragment in its place as the only screen.
	 */
	public void replaceFragment(Fragment fragment, TransitionOptions options) {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction transaction = manager.beginTransaction();
		applyTransition(transaction, options);
		transaction.replace(fragmentContainer, fragment, TAG_PREFIX + 0).commit();
	}

	private void applyTransition(FragmentTransaction transaction, TransitionOptions options) {
		if (options.isAnimated()) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
	}

	/**
	 * Pops the current screen; on the first screen, finishes the activity.
	 */
	public void goBack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			finish();
		}
	}

	/**
	 * The screen shown in the fragment container, or null.
	 */
	@Nullable
	public ManagedFragment getCurrentFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentContainer);
		return fragment instanceof ManagedFragment ? (ManagedFragment) fragment : null;
	}

	/**
	 * The screen below the current one on the back stack, or null on the first screen.
	 */
	@Nullable
	public Fragment getPreviousFragment() {
		FragmentManager manager = getSupportFragmentManager();
		int depth = manager.getBackStackEntryCount();
		return depth > 0 ? manager.findFragmentByTag(TAG_PREFIX + (depth - 1)) : null;
	}

	public FragmentController getFragmentController() {
		return fragmentController;
	}

	/**
	 * Asks the current screen, then the modules, then goes back.
	 */
	@Override
	public void onBackPressed() {
		if (isBusy()) {
			return;
		}
		ManagedFragment current = getCurrentFragment();
		if (current != null && current.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	public class FragmentController {

		/**
		 * Tells the current screen, if its view is up, that it is visible again.
		 */
		public void refresh() {
			ManagedFragment current = getCurrentFragment();
			if (current != null && current.getView() != null) {
				current.onVisible();
			}
		}
	}

	/**
	 * Builds an Intent for an activity with string extras.
	 */
	public static class IntentBuilder {

		private final Bundle extras = new Bundle();

		public IntentBuilder putExtra(String key, String value) {
			extras.putString(key, value);
			return this;
		}

		public Intent build(Context context, Class<? extends Activity> activityClass) {
			return new Intent(context, activityClass).putExtras(extras);
		}
	}
}
