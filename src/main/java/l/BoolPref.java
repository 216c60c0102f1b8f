package l;

/**
 * A boolean preference. get() gives the default while unset; set(null) clears it back to the
 * default.
 */
public class BoolPref {

	private final PrefsBase owner;
	private final String key;
	private boolean defaultValue;

	public BoolPref(PrefsBase owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	public BoolPref setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public boolean get() {
		return owner.getPreferences().getBoolean(key, defaultValue);
	}

	public void set(Boolean value) {
		if (value == null) {
			owner.getPreferences().edit().remove(key).apply();
		} else {
			owner.getPreferences().edit().putBoolean(key, value).apply();
		}
	}
}
