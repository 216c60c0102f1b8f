package util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and editor-key helpers.
 */
public final class KeyEventUtils {

	private KeyEventUtils() {
	}

	/**
	 * Shows the keyboard for the view, which takes the focus, or hides it.
	 */
	public static void setKeyboardVisible(Context context, View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			view.requestFocus();
			if (imm != null)
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Moves the focus into the field, with the cursor at the end of its text; the keyboard is
	 * raised only when showKeyboard is true.
	 */
	public static void focusInput(Context context, EditText input, boolean showKeyboard) {
		input.requestFocus();
		input.setSelection(input.getText().length());
		if (showKeyboard)
			setKeyboardVisible(context, input, true);
	}

	/**
	 * Hides the keyboard from the activity's focused view, or from its window when nothing has
	 * the focus.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		setKeyboardVisible(activity, view, false);
	}

	/**
	 * Whether an editor action submits: the done, go, search or send action, or Enter pressed.
	 */
	public static boolean isSubmitKey(int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_SEND:
				return true;
		}
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN;
	}
}
