package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Section {

	/**
	 * The form argument is not kept; only the view is stored.
	 */
	final void attach(FormBuilder form, View view) {
		this.view = view;
	}

	/**
	 * Valid only after attach; view is null before FormBuilder.addSection runs.
	 */
	public <T extends View> T findView(int resId) {
		return view.findViewById(resId);
	}

	public abstract ViewGroup getContainer();

	/**
	 * @see Row#inflate(LayoutInflater, ViewGroup, FormBuilder)
	 */
	public abstract View inflate(LayoutInflater inflater, ViewGroup parent, FormBuilder form);

	public void onViewCreated(FormBuilder form, View view) {

	}

	/**
	 * Returns the section's visibility, which can be used in conjunction with the row's visibility
	 * to make more complex decisions.
	 */
	public int getVisibility() {
		return view.getVisibility();
	}

	private View view;

}
