/*
 * Compares a rule's expected value with an input string by delegating to DimenUtils.isEqual.
 */
package app.form;

import util.DimenUtils;

public final class ValidationUtils {

	public static boolean validateEquals(ValidationRule rule, String value) {
		return DimenUtils.isEqual(rule.getValue(), value);
	}
}
