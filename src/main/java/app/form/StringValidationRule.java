/*
 * Represents a validation rule that compares input with a fixed expected string and reports a
 * fixed error message.
 */
package app.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class StringValidationRule implements ValidationRule {

	public StringValidationRule(@NonNull String value, @NonNull String message) {
		this.value = value;
		this.fallbackMessage = message;
		// With errorResId at -1, getErrorMessage always returns the message passed in, since only
		// a positive id would be used as a resource.
		this.errorResId = -1;
	}

	@Override
	public String getErrorMessage(Context context) {
		return errorResId > 0 ? context.getString(errorResId) : fallbackMessage;
	}

	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Compares through ValidationUtils.validateEquals, which passes getValue() and the input on to
	 * DimenUtils.isEqual.
	 */
	@Override
	public boolean matches(String value) {
		return ValidationUtils.validateEquals(this, value);
	}

	private String value;
	private String fallbackMessage;
	@StringRes
	private int errorResId;
}
