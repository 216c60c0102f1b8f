package com.zenrirex.app.managed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import framework.ModuleActivity;

/**
 * Base of a screen shown by a ModuleActivity. Its content view is made once by createContentView
 * and shown again when the screen comes back from the back stack. Each time the view is shown,
 * after onViewCreated: readArguments with its arguments, then onInitLayout.
 */
public abstract class ManagedFragment extends Fragment {

	/**
	 * Passed to onInitLayout. restored is true when the view is made again for a fragment that
	 * already had one (coming back to it from the back stack): it is the same view, as left.
	 */
	public static class ViewState {
		public final boolean restored;

		ViewState(boolean restored) {
			this.restored = restored;
		}
	}

	private final CompositeDisposable disposables = new CompositeDisposable();
	private View contentView;
	private boolean restored;
	private boolean rootScreen;

	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@NonNull
	public abstract String getScreenName();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		restored = contentView != null;
		if (contentView == null) {
			contentView = createContentView(inflater, container, savedInstanceState);
		} else if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs once per view, after the subclass's onViewCreated has bound it.
		readArguments(getArguments() != null ? getArguments() : new Bundle());
		onInitLayout(savedInstanceState, new ViewState(restored));
	}

	/**
	 * Reads the fragment's arguments (an empty bundle when it has none).
	 */
	protected void readArguments(@NonNull Bundle args) {
	}

	protected void onInitLayout(Bundle savedInstanceState, ViewState state) {
	}

	/**
	 * Called when the activity tells its current screen that it is visible again.
	 */
	public void onVisible() {
	}

	/**
	 * @return true when the press was handled here.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Nullable
	public String getTitle(Context context) {
		return null;
	}

	@Nullable
	public String getSubtitle(Context context) {
		return null;
	}

	public boolean showsHomeAsUp() {
		return !rootScreen;
	}

	public void setRootScreen(boolean rootScreen) {
		this.rootScreen = rootScreen;
	}

	public ArgsBuilder args() {
		return new ArgsBuilder();
	}

	public void pushFragment(Fragment fragment) {
		getModuleActivity().showFragment(fragment);
	}

	public void goBack() {
		getModuleActivity().goBack();
	}

	/**
	 * Hands the result to the screen below as its arguments and goes back to it, so it reads them
	 * in readArguments when its view is made again.
	 */
	public void setResult(Bundle result) {
		Fragment previous = getModuleActivity().getPreviousFragment();
		if (previous != null) {
			if (previous.getArguments() != null) {
				previous.getArguments().putAll(result);
			} else {
				previous.setArguments(result);
			}
		}
		goBack();
	}

	public void addDisposable(Disposable disposable) {
		disposables.add(disposable);
	}

	@Nullable
	public View findView(@IdRes int id) {
		return getView() != null ? getView().findViewById(id) : null;
	}

	private ModuleActivity getModuleActivity() {
		return (ModuleActivity) requireActivity();
	}

	@Override
	public void onDestroy() {
		disposables.dispose();
		super.onDestroy();
	}

	public class ArgsBuilder {

		private final Bundle args = getArguments() != null ? getArguments() : new Bundle();

		public ArgsBuilder putString(String key, String value) {
			args.putString(key, value);
			return this;
		}

		public ArgsBuilder putInt(String key, int value) {
			args.putInt(key, value);
			return this;
		}

		public ManagedFragment build() {
			setArguments(args);
			return ManagedFragment.this;
		}
	}
}
