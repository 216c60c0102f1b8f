package rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.form.FormBuilder;
import app.form.Row;

/**
 * A row whose view is the given layout. Its text goes to the child with id android.R.id.text1.
 */
public class LayoutRow extends Row {

	@LayoutRes
	private final int layoutRes;
	private TextView text;

	public LayoutRow(@LayoutRes int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @NonNull FormBuilder form) {
		return inflater.inflate(layoutRes, parent, false);
	}

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		text = findView(android.R.id.text1);
	}

	/**
	 * Needs the row added first, like the other row setters.
	 */
	public LayoutRow setTextRes(@StringRes int resId) {
		text.setText(resId);
		return this;
	}
}
