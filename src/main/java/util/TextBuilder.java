package util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Text of labelled lines, such as "Phone: 555-0100" with the label in bold, ready for
 * TextView.setText.
 */
public class TextBuilder extends SpannableStringBuilder {

	/**
	 * Appends the label in bold, followed by ": ".
	 */
	public TextBuilder label(CharSequence label) {
		int start = length();
		append(label).append(": ");
		setSpan(new StyleSpan(Typeface.BOLD), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	/**
	 * Starts the value after a label; what is appended next is plain text.
	 */
	public TextBuilder value() {
		return this;
	}

	public TextBuilder newLine() {
		append('\n');
		return this;
	}
}
