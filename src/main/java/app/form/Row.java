package app.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

public abstract class Row {

	private View view;
	private FormBuilder form;
	private Section section;

	public Row() {
	}

	/**
	 * Creates the row's view that will be inflated and added to the form.
	 *
	 * @param parent May be {@code null} and is typically the parent form or section layout.
	 *               It is not attached until after this inflation is complete.
	 */
	@NonNull
	public abstract View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
								 @NonNull FormBuilder form);

	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {

	}

	/**
	 * The section is captured when the row is added, so isVisible keeps checking that section even
	 * after endSection.
	 */
	final void attach(@NonNull View view, @NonNull FormBuilder form) {
		this.form = form;
		this.section = form.getCurrentSection();
		this.view = view;
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Requires the row to be attached; view is null before FormBuilder.addRow.
	 */
	public Row setClickable(boolean clickable) {
		this.view.setClickable(clickable);

		// A row that isn't clickable loses its foreground.
		if (!clickable && this.view instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) this.view;
			frame.setForeground(null);
		}
		return this;
	}

	/**
	 * A wrong target type fails with ClassCastException at the caller's assignment, not here.
	 */
	public <T extends View> T findView(int resId) {
		return view.findViewById(resId);
	}

	public Context getContext() {
		return view.getContext();
	}

	/**
	 * Returns the visibility of the row's own view.
	 */
	public int getVisibility() {
		return view.getVisibility();
	}

	/**
	 * Whether both this row and its section, if any, are visible.
	 */
	public boolean isVisible() {
		// Visible only when the row itself is VISIBLE and its section, if any, is also VISIBLE;
		// INVISIBLE and GONE both count as hidden.
		return getVisibility() == View.VISIBLE && (section == null || section.getVisibility() == View.VISIBLE);
	}

	public void setHidden(boolean hidden) {
		setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public Row setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
		return this;
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	/**
	 * Allows for simple configuration of a row during inflation. This can also be utilized to
	 * reference the row at a high level. For example, when adding several rows dynamically and
	 * populating them with values.
	 *
	 * <h3>Usage</h3>
	 * <pre>
	 * private <T extends Row> T add(String text, int index) {
	 *     return form.addTextRow().apply(self -> {
	 *         // Assign the object passed in to the field.
	 *         textRows.put(index, self);
	 *         self.setContent(text);
	 *     });
	 * }
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public <T extends Row> T apply(Consumer<T> consumer) {
		consumer.accept((T) this);
		return (T) this;
	}

}
