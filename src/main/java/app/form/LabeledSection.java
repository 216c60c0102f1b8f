/*
 * Provides a form section whose rows go into a LinearLayout content area, with an optional title.
 * The labeled flag set at construction picks the layout, and onViewCreated then looks up the
 * content and label views that later calls rely on.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.rblibv2.rbform.R;

import util.AppLog;

public class LabeledSection extends Section {

	private TextView label;
	private LinearLayout content;
	private final boolean labeled;

	public LabeledSection(boolean labeled) {
		this.labeled = labeled;
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent, FormBuilder form) {
		// The flag chooses the layout, so an unlabeled section is inflated without its title view.
		return inflater.inflate(labeled ? R.layout.form_labeled_section : R.layout.form_section, parent, false);
	}

	@Override
	public void onViewCreated(FormBuilder form, View view) {
		super.onViewCreated(form, view);
		content = findView(R.id.layContent);
		// label stays null when the inflated layout has no tvLabel view, which setLabel checks
		// before using it.
		label = findView(R.id.tvLabel);
	}

	/**
	 * On a section without a label this only logs a warning and changes nothing.
	 */
	public void setLabel(CharSequence text) {
		if (this.label != null)
			label.setText(text);
		else
			AppLog.warning("Section must be created with label in order to update it");
	}

	@Override
	public LinearLayout getContainer() {
		return content;
	}

	/**
	 * Keeps the current left, right and bottom padding and changes only the top.
	 */
	public LabeledSection setContentPaddingTop(int top) {
		content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
		return this;
	}

	/**
	 * Toggles dividers between the rows of the content layout only, not around it.
	 */
	public LabeledSection setDividersVisible(boolean visible) {
		if (visible)
			content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		else
			content.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		return this;
	}
}
