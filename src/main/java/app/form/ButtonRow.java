/*
 * Builds a form row holding one button, picking its layout by a style number given at
 * construction. The row's view is inflated first, then onInflated looks up the button inside it,
 * so the text and click setters work only after the row has gone through FormBuilder.addRow.
 */
package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.rblibv2.rbform.R;

public class ButtonRow extends Row {

	public ButtonRow() {
		this(0);
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @NonNull FormBuilder form) {
		return inflater.inflate(getLayoutResId(form), parent, false);
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findButton();
	}

	/**
	 * Style 1 gives the borderless layout and 2 the outlined one, as used by
	 * FormBuilder.addBorderlessButton; any other value, including the 0 from the no-argument
	 * constructor, falls back to the plain button layout.
	 */
	protected int getLayoutResId(FormBuilder form) {
		switch (style) {
			case 1: {
				return R.layout.form_button_borderless;
			}
			case 2: {
				return R.layout.form_button_outlined;
			}
			default: {
				return R.layout.form_button;
			}
		}
	}

	public ButtonRow(int style) {
		this.style = style;
	}

	private void findButton() {
		button = findView(R.id.btn1);
	}

	/**
	 * Chainable; button is null until onInflated runs, so calling this on a row not yet added
	 * throws NullPointerException.
	 */
	public ButtonRow setText(@StringRes int resId) {
		button.setText(resId);
		return this;
	}

	public ButtonRow setText(String text) {
		button.setText(text);
		return this;
	}

	/**
	 * Proxy for the inherited method, but it sets it on the inner button view.
	 */
	@Override
	public ButtonRow setOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
		return this;
	}

	private Button button;
	private final int style;
}
