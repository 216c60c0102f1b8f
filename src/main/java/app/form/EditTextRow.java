/*
 * Base for rows that wrap a single EditText found by the etContent id once the row is inflated.
 * The self-typed parameter T lets each setter return the concrete subclass, so calls chain without
 * casts. Values are read back through getTextValue, which ties the result to whether the row and
 * its section are shown.
 */
package app.form;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public abstract class EditTextRow<T extends EditTextRow> extends Row {

	private EditText editText;

	public EditTextRow() {
	}

	/**
	 * Replaces the whole input type rather than adding flags, so the preset helpers below override
	 * each other and whichever is called last wins.
	 */
	@SuppressWarnings("unchecked")
	public T setInputType(int type) {
		editText.setInputType(type);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setSelectAllOnFocus(boolean selectAllOnFocus) {
		editText.setSelectAllOnFocus(selectAllOnFocus);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T setText(CharSequence text) {
		editText.setText(text);
		return (T) this;
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		editText = findView(R.id.etContent);
	}

	/**
	 * Returns null when force is false and the row or its enclosing section is not VISIBLE;
	 * passing true reads the text regardless, giving an empty string for an empty field.
	 */
	@Nullable
	public String getTextValue(boolean force) {
		if (!force && !isVisible())
			return null;
		return editText.getText().toString();
	}

	public EditText getEditText() {
		return editText;
	}

	public T emailInput() {
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	public T passwordInput() {
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public T numberInput() {
		return setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public T nameInput() {
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
	}

	public T phoneInput() {
		return setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Reads only visible input, so a hidden field yields null here and is told apart from a
	 * visible but empty one.
	 */
	@Nullable
	public String getText() {
		return getTextValue(false);
	}
}
