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
	 * Reads a server flag: a Boolean as itself, a number as non-zero, a string as "true" or a
	 * non-zero number; null and anything else are false.
	 */
	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof CharSequence) {
			String text = value.toString().trim();
			if (text.equalsIgnoreCase("true"))
				return true;
			try {
				return Double.parseDouble(text) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * False for null, an empty string and an empty collection; true for any other value.
	 */
	public static boolean isNotEmpty(Object value) {
		if (value == null)
			return false;
		if (value instanceof CharSequence)
			return ((CharSequence) value).length() > 0;
		if (value instanceof Collection)
			return !((Collection<?>) value).isEmpty();
		return true;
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
