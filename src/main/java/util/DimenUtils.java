package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import java.util.Collection;
import java.util.Objects;

/**
 * Small null-safe helpers: equality, sizes, flags, and the screen and network checks.
 */
public final class DimenUtils {

	private DimenUtils() {
	}

	/**
	 * Null-safe equality; two nulls are equal.
	 */
	public static boolean isEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/**
	 * The size of a collection, 0 for null.
	 */
	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	/**
	 * Reads a server flag: true when it is set and non-zero.
	 */
	public static boolean toBoolean(Integer value) {
		return value != null && value != 0;
	}

	/**
	 * False for null and an empty string.
	 */
	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public static int dpToPx(float dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * Whether a network connection is up.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether two location providers are the same. A null provider matches only another null, and
	 * only when nullsMatch is true.
	 */
	public static boolean sameProvider(String a, String b, boolean nullsMatch) {
		if (a == null || b == null)
			return nullsMatch && a == b;
		return a.equals(b);
	}
}
