package l;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of a typed preferences holder; its StringPref and BoolPref fields read and write one
 * SharedPreferences file.
 */
public abstract class PrefsBase {

	private final SharedPreferences preferences;

	public PrefsBase(Context context) {
		preferences = context.getApplicationContext()
				.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	SharedPreferences getPreferences() {
		return preferences;
	}
}
