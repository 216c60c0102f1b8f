package util;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger over android.util.Log. Every message carries the tag given to init, and the
 * caller's tag, when it passes one, leads the message.
 */
public final class AppLog {

	private static String tag = "App";
	private static int minLevel = Log.VERBOSE;
	private static boolean enabled = true;

	private AppLog() {
	}

	/**
	 * @param minLevel lowest android.util.Log priority written; 0 writes every level
	 * @param enabled  false silences the logger
	 */
	public static void init(Context context, String tag, int minLevel, boolean enabled) {
		AppLog.tag = tag;
		AppLog.minLevel = minLevel;
		AppLog.enabled = enabled;
	}

	public static void debug(String message) {
		write(Log.DEBUG, null, message, null);
	}

	public static void debug(String source, String message) {
		write(Log.DEBUG, source, message, null);
	}

	public static void info(String source, String message) {
		write(Log.INFO, source, message, null);
	}

	public static void warning(String message) {
		write(Log.WARN, null, message, null);
	}

	public static void warning(String source, String message) {
		write(Log.WARN, source, message, null);
	}

	public static void error(Throwable error) {
		write(Log.ERROR, null, null, error);
	}

	public static void error(String source, Throwable error) {
		write(Log.ERROR, source, null, error);
	}

	public static void error(String source, String message) {
		write(Log.ERROR, source, message, null);
	}

	public static void error(String source, String message, Throwable error) {
		write(Log.ERROR, source, message, error);
	}

	private static void write(int level, String source, String message, Throwable error) {
		if (!enabled || level < minLevel)
			return;
		String text = message == null ? (error == null ? "" : String.valueOf(error)) : message;
		if (source != null)
			text = source + ": " + text;
		if (error != null)
			text = text + '\n' + Log.getStackTraceString(error);
		Log.println(level, tag, text);
	}
}
