package api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.zenrirex.mikvahcloud.R;

import apimodel.ErrorBody;
import framework.ModuleActivity;
import retrofit2.Response;

/**
 * A failed call: the server's message from its error body, or the failure that kept the call from
 * reaching the server.
 */
public class ApiError {

	private final String message;
	private final Throwable failure;

	ApiError(@Nullable String message, @Nullable Throwable failure) {
		this.message = message;
		this.failure = failure;
	}

	static ApiError fromResponse(Response<?> response) {
		String message = null;
		try {
			ErrorBody body = new Gson().fromJson(response.errorBody().string(), ErrorBody.class);
			message = body == null ? null : body.message;
		} catch (Exception e) {
			// not a JSON error body: the message stays empty
		}
		return new ApiError(message, null);
	}

	static ApiError fromFailure(Throwable failure) {
		return new ApiError(null, failure);
	}

	/**
	 * The server's message, else the failure's; may be null.
	 */
	@Nullable
	public String getMessage() {
		if (message != null) {
			return message;
		}
		return failure == null ? null : failure.getMessage();
	}

	/**
	 * The server's message, else a text for the user saying the server could not be reached or
	 * the call failed.
	 */
	public String getMessage(Context context) {
		if (message != null) {
			return message;
		}
		return context.getString(failure != null ? R.string.api_error_network : R.string.api_error_unknown);
	}

	/**
	 * Shows the message in a snackbar on the view; nothing when the view is gone.
	 */
	public void show(@Nullable View view) {
		if (view != null) {
			Snackbar.make(view, getMessage(view.getContext()), Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the message in a snackbar on the activity's layout; nothing once it is finishing.
	 */
	public void show(@Nullable Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		show(activity instanceof ModuleActivity
				? ((ModuleActivity) activity).getRootLayout()
				: activity.findViewById(android.R.id.content));
	}
}
