/*
 * Shows a label, a content text and an optional chevron image in one row. The row starts
 * unclickable; setting a click listener turns it clickable unless setClickableLocked has already
 * fixed that choice, which clickableSet records.
 */
package app.form;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.rblibv2.rbform.R;

public class LabeledTextRow extends Row {

	/**
	 * Becomes true once setClickableLocked runs, and from then on setOnClickListener leaves
	 * clickability alone.
	 */
	private boolean clickableSet;

	public LabeledTextRow() {}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findViews();
		// Inflated rows start unclickable, so only a listener or setClickableLocked makes them
		// respond.
		view.setClickable(false);
	}

	/**
	 * Makes the row clickable unless its clickability was already set explicitly.
	 */
	@Override
	public Row setOnClickListener(View.OnClickListener listener) {
		if (!clickableSet)
			setClickableLocked(true);
		return super.setOnClickListener(listener);
	}

	private void findViews() {
		label = findView(R.id.tvLabel);
		content = findView(R.id.tvContent);
		chevron = findView(R.id.ivChevron);
	}

	/**
	 * Sets the image on every call, caret or chevron by spinnerCaret, and hides it with GONE so it
	 * frees its space.
	 */
	public LabeledTextRow setChevronVisible(boolean visible) {
		chevron.setImageResource(spinnerCaret ? R.drawable.rbform_spinner_caret_with_padding : R.drawable.rbform_chevron_with_padding);
		chevron.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public LabeledTextRow setGravityStart() {
		content.setGravity(Gravity.START);
		return this;
	}

	/**
	 * Goes through Row.setClickable, so passing false also clears a FrameLayout root's foreground.
	 */
	public LabeledTextRow setClickableLocked(boolean clickable) {
		super.setClickable(clickable);
		clickableSet = true;
		return this;
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, FormBuilder form) {
		return inflater.inflate(R.layout.form_row_labeled_text, parent, false);
	}

	public LabeledTextRow setLabelRes(@StringRes int labelRes) {
		label.setText(labelRes);
		return this;
	}

	public LabeledTextRow setLabel(String label) {
		this.label.setText(label);
		return this;
	}

	/**
	 * GONE rather than INVISIBLE, so the content gives up its space in the row.
	 */
	public LabeledTextRow hideContent() {
		content.setVisibility(View.GONE);
		return this;
	}

	public LabeledTextRow setContent(String content) {
		this.content.setText(content);
		return this;
	}

	TextView label;
	TextView content;
	ImageView chevron;
	private boolean spinnerCaret;
}
