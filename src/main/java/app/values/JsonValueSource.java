/*
 * Reads typed values out of a JSONObject for ValueSource. Every getter returns null when the key
 * is missing or holds JSON null, and when conversion fails it logs the JSONException and also
 * returns null. Callers therefore get null in both cases and can fall back to a default through
 * ValueSource's opt methods.
 */
package app.values;

import androidx.annotation.Nullable;

import util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValueSource extends ValueSource {

	private final JSONObject json;

	public JsonValueSource(JSONObject json) {
		this.json = json;
	}

	@Override
	@SuppressWarnings("WeakerAccess")
	public Double getDouble(String key) {

		// JSONObject.isNull is true both for an absent key and for an explicit JSON null.
		if (json.isNull(key))
			return null;

		Double value = null;
		try {
			// Also accepts numeric strings; a value that cannot be turned into a number throws
			// here and is logged, leaving value null.
			value = json.getDouble(key);
		} catch (JSONException e) {
			AppLog.error(e);
		}
		return value;
	}

	@Override
	@SuppressWarnings("WeakerAccess")
	public Float getFloat(String key) {

		if (json.isNull(key))
			return null;

		Double value = null;
		try {
			value = json.getDouble(key);
		} catch (JSONException e) {
			AppLog.error(e);
		}
		// Reads as double and narrows, so precision beyond float is lost; a failed read stays
		// null.
		return value == null ? null : value.floatValue();
	}

	@Override
	public Long getLong(String key) {

		if (json.isNull(key))
			return null;

		Long value = null;
		try {
			// Like the other getters, a non-numeric value ends up logged and returned as null.
			value = json.getLong(key);
		} catch (JSONException e) {
			AppLog.error(e);
		}
		return value;
	}

	@SuppressWarnings("WeakerAccess")
	public Integer getInt(String key) {

		if (json.isNull(key))
			return null;

		Integer value = null;
		try {
			value = json.getInt(key);
		} catch (JSONException e) {
			AppLog.error(e);
		}
		return value;
	}

	/**
	 * Unlike {@link JSONObject#optString(String)}, this will return {@code null} for missing or
	 * null values.
	 */
	@Nullable
	public String optString(String key) {
		// The isNull check comes first so a JSON null gives null rather than optString's non-null
		// result.
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Alias for {@link JSONObject#optJSONObject(String)}.
	 */
	@Nullable
	public JSONObject optJSONObject(String name) {
		return json.optJSONObject(name);
	}
}
