/*
 * Adds a text label beside the inherited edit field. It inflates a layout that must hold both a
 * tvLabel and an etContent view, and the label is looked up after the superclass has found the
 * field.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public class LabeledEditRow extends EditTextRow<LabeledEditRow> {

	private TextView label;

	public LabeledEditRow() {
	}

	private void findLabel() {
		label = findView(R.id.tvLabel);
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findLabel();
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, FormBuilder form) {
		return inflater.inflate(R.layout.form_row_labeled_edittext, parent, false);
	}

	/**
	 * Requires onInflated to have run; before that, label is null and this throws.
	 */
	public LabeledEditRow setLabel(String label) {
		this.label.setText(label);
		return this;
	}


}
