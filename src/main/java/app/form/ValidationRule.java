/*
 * Declares a rule that checks a string against an expected value and gives an error message built
 * with a Context.
 */
package app.form;

import android.content.Context;

public interface ValidationRule {

	boolean matches(String value);

	String getErrorMessage(Context context);

	/**
	 * Expected value to match.
	 */
	String getValue();
}
