package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import framework.DialogMode;

/**
 * Base of the app's dialogs: a DialogFragment whose subclass inflates its own view in
 * onCreateView and binds it with bindViews.
 */
public abstract class BaseDialog extends DialogFragment {

	private boolean fullWidth;
	private Unbinder unbinder;

	@NonNull
	public abstract String getDialogName();

	@Nullable
	public String getTitle(@NonNull Context context) {
		return null;
	}

	public void setDisplayMode(DialogMode.Mode mode) {
		setShowsDialog(mode == DialogMode.Mode.ALWAYS_DIALOG);
	}

	/**
	 * Makes the dialog window as wide as the screen.
	 */
	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	/**
	 * Call once per created view.
	 */
	public void bindViews(View view) {
		unbinder = ButterKnife.bind(this, view);
	}

	public void show(FragmentActivity activity) {
		show(activity.getSupportFragmentManager(), getDialogName());
	}

	public void show(Fragment fragment) {
		show(fragment.getChildFragmentManager(), getDialogName());
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (fullWidth && dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
	}
}
