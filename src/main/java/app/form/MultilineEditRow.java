/*
 * Supplies an edit row whose field sits in a TextInputLayout, with hint handling and a multi-line
 * input preset. The layout must contain both an etContent field and a textInputLayout view; both
 * are looked up after inflation.
 */
package app.form;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.rblibv2.rbform.R;

public class MultilineEditRow extends EditTextRow<MultilineEditRow> {

	private TextInputLayout inputLayout;

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findInputLayout();
	}

	/**
	 * Puts the hint on the floating layout when its hint is enabled, and otherwise on the field
	 * itself, so the text is shown either way.
	 */
	public MultilineEditRow setHint(CharSequence hint) {
		if (inputLayout.isHintEnabled())
			inputLayout.setHint(hint);
		else
			getEditText().setHint(hint);
		return this;
	}

	private void findInputLayout() {
		inputLayout = findView(R.id.textInputLayout);
	}

	/**
	 * Overwrites any type set earlier, for example by emailInput, with capitalised multi-line
	 * text.
	 */
	public MultilineEditRow multiline() {
		return setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, FormBuilder form) {
		return inflater.inflate(R.layout.form_row_edittext_multiline, parent, false);
	}
}
