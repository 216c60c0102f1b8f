package locator;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Base of the location helpers: the search state, the settings a helper reads while it searches,
 * and the callback that hears each result. A subclass asks for the permission and runs the search
 * between start and stop; ActivityModuleLocation ties those to the activity.
 */
public abstract class LocationHelper {

	public enum State {
		STOPPED,
		SEARCHING,
		SUCCESS,
		FAILED
	}

	public interface LocationCallback {
		/**
		 * isFresh is false when the location is a cached one (last known or saved) rather than a
		 * live fix. The location is null when none could be had.
		 */
		void onLocationResult(@Nullable Location location, @Nullable List<Address> addresses, State state, boolean isFresh);
	}

	protected State state = State.STOPPED;
	@Nullable
	protected LocationCallback listener;
	protected boolean preferGps;
	protected boolean allowPassive;
	protected boolean needAddress;
	protected boolean needElevation;
	/**
	 * In milliseconds; 0 or less searches without a time limit.
	 */
	protected long searchTimeout;

	public State getState() {
		return state;
	}

	protected void setState(State state) {
		this.state = state;
	}

	/**
	 * Null stops the results from reaching the previous callback.
	 */
	public void setCallback(@Nullable LocationCallback callback) {
		listener = callback;
	}

	public void setPreferGps(boolean preferGps) {
		this.preferGps = preferGps;
	}

	public void setAllowPassive(boolean allowPassive) {
		this.allowPassive = allowPassive;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedElevation(boolean needElevation) {
		this.needElevation = needElevation;
	}

	/**
	 * A search still running after this many seconds fails.
	 */
	public void setSearchTimeout(int seconds) {
		searchTimeout = seconds * 1000L;
	}

	public abstract void requestPermission(Activity activity, int requestCode);

	public abstract void start();

	public abstract void stop();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
