/*
 * Shows one line of text, using a title layout or a plain text layout chosen when the row is
 * built. The row starts unclickable and can be made clickable only through setClickableOverride.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;

public class TextRow extends Row {

	private final boolean title;

	public TextRow() {
		this(false);
	}

	private void findViews() {
		content = findView(R.id.tvContent);
		chevron = findView(R.id.ivChevron);
	}

	/**
	 * Goes through Row.setClickable, so false also drops a FrameLayout root's foreground. Only
	 * clickableSet is updated, and TextRow has no listener override that reads it.
	 */
	public TextRow setClickableOverride(boolean clickable) {
		super.setClickable(clickable);
		clickableSet = true;
		return this;
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, FormBuilder form) {
		// The title flag set at construction decides the layout; FormBuilder.addTitleRow passes
		// true.
		return inflater.inflate(
				title ? R.layout.form_row_title : R.layout.form_row_text, parent, false);
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findViews();
		// Inflated rows start unclickable so a plain text line does not respond to taps.
		view.setClickable(false);
	}

	public TextRow(boolean title) {
		this.title = title;
	}

	public TextRow setContent(CharSequence content) {
		this.content.setText(content);
		return this;
	}

	private TextView content;
	private ImageView chevron;
	private boolean clickableSet;
}
