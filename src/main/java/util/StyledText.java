package util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text built from coloured parts, ready for TextView.setText.
 */
public class StyledText extends SpannableStringBuilder {

	/**
	 * Appends text in the given colour (an ARGB value, not a resource id).
	 */
	public StyledText add(CharSequence text, int color) {
		int start = length();
		append(text);
		setSpan(new ForegroundColorSpan(color), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	/**
	 * The text itself, for appending plain parts.
	 */
	public SpannableStringBuilder getBuilder() {
		return this;
	}
}
