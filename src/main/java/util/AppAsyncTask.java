package util;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the thread pool, so several tasks can run at once.
 */
@SuppressWarnings("deprecation")
public abstract class AppAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Starts the task and returns it, for a later cancel.
	 */
	@SafeVarargs
	public final AppAsyncTask<Params, Progress, Result> launch(Params... params) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		return this;
	}
}
