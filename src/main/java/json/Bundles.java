package json;

import com.google.gson.Gson;

/**
 * Objects as JSON strings, for fragment arguments and results. A null goes through as null.
 */
public final class Bundles {

	private static final Gson gson = new Gson();

	private Bundles() {
	}

	public static String write(Object value) {
		return value == null ? null : gson.toJson(value);
	}

	public static <T> T read(Class<T> type, String json) {
		return json == null ? null : gson.fromJson(json, type);
	}
}
