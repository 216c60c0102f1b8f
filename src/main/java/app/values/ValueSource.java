/*
 * Defines typed lookups by key that return null for absent values, plus opt methods that swap in a
 * caller's default for that null.
 */
package app.values;

public abstract class ValueSource {

	/**
	 * Example: if getDouble("w") returns null, optDouble("w", 1.5) returns 1.5; otherwise the
	 * stored value is unboxed.
	 */
	public double optDouble(String key, double default_value) {
		Double d = getDouble(key);
		return d == null ? default_value : d;
	}

	public float optFloat(String key, float default_value) {
		Float d = getFloat(key);
		return d == null ? default_value : d;
	}

	public long optLong(String key, long default_value) {
		Long l = getLong(key);
		return l == null ? default_value : l;
	}

	public abstract Double getDouble(String key);

	public abstract Float getFloat(String key);

	public abstract Long getLong(String key);
}
