package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web addresses in the user's browser.
 */
public final class BrowserUtils {

	private BrowserUtils() {
	}

	/**
	 * Returns false, and logs, when no app can open the address.
	 */
	public static boolean openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			AppLog.error("BrowserUtils", e);
			return false;
		}
	}
}
