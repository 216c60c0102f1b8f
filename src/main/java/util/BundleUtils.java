package util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Bundle to JSON and back, for storing a location's extras. Strings, numbers, booleans and nested
 * bundles keep their kind (numbers come back as int, long or double); any other value is stored as
 * its text.
 */
public final class BundleUtils {

	private BundleUtils() {
	}

	public static JSONObject toJson(Bundle bundle) throws JSONException {
		if (bundle == null)
			return null;
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof Bundle)
				json.put(key, toJson((Bundle) value));
			else if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String)
				json.put(key, value == null ? JSONObject.NULL : value);
			else
				json.put(key, String.valueOf(value));
		}
		return json;
	}

	public static Bundle fromJson(JSONObject json) {
		if (json == null)
			return null;
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof JSONObject)
				bundle.putBundle(key, fromJson((JSONObject) value));
			else if (value instanceof Integer)
				bundle.putInt(key, (Integer) value);
			else if (value instanceof Long)
				bundle.putLong(key, (Long) value);
			else if (value instanceof Number)
				bundle.putDouble(key, ((Number) value).doubleValue());
			else if (value instanceof Boolean)
				bundle.putBoolean(key, (Boolean) value);
			else if (value == null || value == JSONObject.NULL)
				bundle.putString(key, null);
			else
				bundle.putString(key, value.toString());
		}
		return bundle;
	}
}
