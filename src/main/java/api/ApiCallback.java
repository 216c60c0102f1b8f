package api;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrirex.mikvahcloud.MyApp;

import java.lang.ref.WeakReference;

import framework.ModuleActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A call's result for a screen (an activity or a fragment) or for work without one. A result that
 * arrives after its screen is gone is dropped. When the server refuses the token (401), a screen's
 * user is sent to login with the server's message instead of onError.
 */
public abstract class ApiCallback<T> implements Callback<T> {

	private final WeakReference<Activity> activity;
	private final WeakReference<Fragment> fragment;

	public ApiCallback(Activity activity) {
		this.activity = new WeakReference<>(activity);
		this.fragment = null;
	}

	public ApiCallback(Fragment fragment) {
		this.activity = null;
		this.fragment = new WeakReference<>(fragment);
	}

	/**
	 * For work in the background (background is true), e.g. in a service: every result is
	 * delivered, a refused token included, to onError.
	 */
	public ApiCallback(boolean background) {
		this.activity = null;
		this.fragment = null;
	}

	protected abstract void onSuccess(T result);

	protected abstract void onError(ApiError error);

	@Override
	public final void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
		if (isGone()) {
			return;
		}
		if (response.isSuccessful()) {
			onSuccess(response.body());
			return;
		}
		ApiError error = ApiError.fromResponse(response);
		Activity screen = getScreen();
		if (response.code() == 401 && screen instanceof ModuleActivity) {
			MyApp.from(screen).startLoginWithMessage((ModuleActivity) screen, error.getMessage(screen));
			return;
		}
		onError(error);
	}

	@Override
	public final void onFailure(@NonNull Call<T> call, @NonNull Throwable failure) {
		if (!isGone()) {
			onError(ApiError.fromFailure(failure));
		}
	}

	/**
	 * The activity of the screen, or null for a background callback.
	 */
	private Activity getScreen() {
		if (activity != null) {
			return activity.get();
		}
		if (fragment != null) {
			Fragment f = fragment.get();
			return f == null ? null : f.getActivity();
		}
		return null;
	}

	private boolean isGone() {
		if (activity != null) {
			Activity a = activity.get();
			return a == null || a.isFinishing() || a.isDestroyed();
		}
		if (fragment != null) {
			Fragment f = fragment.get();
			return f == null || !f.isAdded() || f.getView() == null;
		}
		return false;
	}
}
