package l;

/**
 * A string preference. get() is null while unset; set(null) clears it.
 */
public class StringPref {

	private final PrefsBase owner;
	private final String key;

	public StringPref(PrefsBase owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	public String get() {
		return owner.getPreferences().getString(key, null);
	}

	public void set(String value) {
		if (value == null) {
			owner.getPreferences().edit().remove(key).apply();
		} else {
			owner.getPreferences().edit().putString(key, value).apply();
		}
	}
}
