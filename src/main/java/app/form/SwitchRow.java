/*
 * Shows a labelled switch with an optional description line below it. The switch and description
 * views are looked up after inflation, and the checked state is read back in the same
 * visibility-aware way as text values in edit rows.
 */
package app.form;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.widget.LockableSwitch;

public class SwitchRow extends Row {

	@Override
	public void onInflated(@NonNull View view, @NonNull FormBuilder form) {
		super.onInflated(view, form);
		findViews();
	}

	@Override
	@NonNull
	public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @NonNull FormBuilder form) {
		return inflater.inflate(R.layout.form_row_switch, parent, false);
	}

	private void findViews() {
		toggle = findView(R.id.switch1);
		description = findView(R.id.tvDescription);
	}

	public SwitchRow setChecked(boolean checked) {
		toggle.setChecked(checked);
		return this;
	}

	/**
	 * With force false, a hidden row or section reports false whatever the switch shows; force
	 * true reads the actual state.
	 */
	public boolean isCheckedValue(boolean force) {
		if (!force && !isVisible()) return false;
		return toggle.isChecked();
	}

	/**
	 * A switch that is on but hidden reads as false here, so the hidden setting is treated as off.
	 */
	public boolean isChecked() {
		return isCheckedValue(false);
	}

	public SwitchRow setLabelRes(@StringRes int resId) {
		toggle.setText(resId);
		return this;
	}

	public SwitchRow setLabel(String label) {
		toggle.setText(label);
		return this;
	}

	public SwitchRow setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		toggle.setOnCheckedChangeListener(listener);
		return this;
	}

	/**
	 * Null or empty text hides the description with GONE; any other text shows it, so one call
	 * both sets and toggles the line.
	 */
	public SwitchRow setDescription(String description) {
		this.description.setText(description);
		this.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE :
				View.VISIBLE);
		return this;
	}

	LockableSwitch toggle;
	TextView description;
}
