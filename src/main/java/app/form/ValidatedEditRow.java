/*
 * Supplies an edit row whose field sits in a TextValidatorLayout that holds the row's validation
 * rules. Rules are added through setErrorMessage and setMatchesField, and isValid runs them, so
 * FormBuilder.allValid checks this row through those rules.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.widget.TextValidatorLayout;

public class ValidatedEditRow extends EditTextRow<ValidatedEditRow> {

	/**
	 * Turns on the visibility toggle and then applies the text-password input type from
	 * EditTextRow.
	 */
	public ValidatedEditRow passwordToggle() {
		validatorLayout.setPasswordVisibilityToggleEnabled(true);
		return super.passwordInput();
	}

	/**
	 * Links this row's validator to the other row's validator layout with the given message. Both
	 * rows must already be inflated, since each validatorLayout is null before then.
	 */
	public ValidatedEditRow setMatchesField(@NonNull ValidatedEditRow row, @NonNull String errorMessage) {
		validatorLayout.addMatchValidator(row.validatorLayout, errorMessage);
		return this;
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findViews();
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, FormBuilder form) {
		return inflater.inflate(R.layout.form_row_edittext_validator, parent, false);
	}

	/**
	 * The layout's textInputLayout view must be a TextValidatorLayout, or this assignment throws.
	 */
	private void findViews() {
		validatorLayout = findView(R.id.textInputLayout);
	}

	/**
	 * Runs the validator rather than returning the base class's fixed true. FormBuilder.allValid
	 * combines results with &=, so every row is still validated after one fails.
	 */
	@Override
	public boolean isValid() {
		return validatorLayout.validate();
	}

	/**
	 * Loads the string with the row's context, which needs the view attached by
	 * FormBuilder.addRow.
	 */
	public ValidatedEditRow setHintRes(@StringRes int resId) {
		validatorLayout.setHint(getContext().getString(resId));
		return this;
	}

	/**
	 * Adds a required validator with the specified error message.
	 */
	public ValidatedEditRow setErrorMessage(@NonNull String errorMessage) {
		validatorLayout.addRequiredValidator(errorMessage);
		return this;
	}

	protected TextValidatorLayout validatorLayout;
}
