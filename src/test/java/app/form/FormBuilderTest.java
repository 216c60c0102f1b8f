/*
 * Checks validation on a form built like the registration form: one unlabeled section with a name
 * row, a password row, a confirmation row tied to the password, and a switch, followed by a button
 * row. Each test calls buildForm, which starts a new activity through TestSupport, and tearDown
 * closes it. Each row's result is read from its validatorLayout error, where null means the row
 * passed its last check. Hidden rows and rows in a hidden section read as empty or unchecked,
 * while the value getters that take true still return what was entered.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrirex.mikvahcloud.TestSupport;
import com.zenrirex.widget.FormLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Form validation as ActivityRegister builds and checks its form. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderTest {
	/**
	 * The rows get these texts as their errors, and the assertions compare against the same
	 * constants, so editing one of them keeps the two in step.
	 */
	private static final String REQUIRED = "required", MISMATCH = "passwords don't match";

	private FormLayout form;
	private ValidatedEditRow name, password, confirm;
	private SwitchRow terms;

	@After
	public void tearDown() {
		TestSupport.close();
	}

	/**
	 * The section is opened before the rows and closed with endSection before the button row is
	 * added. The confirmation row gets MISMATCH from setMatchesField only when it is filled and
	 * differs from the password row.
	 */
	private void buildForm() {
		AppCompatActivity activity = TestSupport.start(AppCompatActivity.class);
		form = new FormLayout(activity);
		activity.setContentView(form);
		FormBuilder builder = form.getBuilder();
		builder.addUnlabeledSection();
		name = builder.addValidatedEditText().nameInput().setErrorMessage(REQUIRED);
		password = builder.addValidatedEditText().passwordToggle().setErrorMessage(REQUIRED);
		confirm = builder.addValidatedEditText().passwordToggle().setErrorMessage(REQUIRED)
				.setMatchesField(password, MISMATCH);
		terms = builder.addSwitch().setChecked(true);
		builder.endSection();
		builder.addRow(new ButtonRow());
	}

	/**
	 * A null result means the row is valid.
	 */
	private static CharSequence error(ValidatedEditRow row) {
		return row.validatorLayout.getError();
	}

	@Test
	public void allValidChecksRequiredMatchingAndEveryRow() {
		buildForm();
		// every empty required row shows its error, not only the first
		assertFalse(form.getBuilder().allValid());
		assertEquals(REQUIRED, error(name).toString());
		assertEquals(REQUIRED, error(password).toString());
		assertEquals(REQUIRED, error(confirm).toString());

		name.setText("Sarah");
		password.setText("shalom123");
		confirm.setText("shalom124");
		// The name and password rows now pass. The confirmation row is filled, so only the match
		// rule fails for it.
		assertFalse(form.getBuilder().allValid());
		assertNull(error(name));
		assertEquals(MISMATCH, error(confirm).toString());

		// Once the two texts are equal, confirm's error clears and allValid returns true.
		confirm.setText("shalom123");
		assertTrue(form.getBuilder().allValid());
		assertNull(error(confirm));
		assertEquals("Sarah", name.getText());
	}

	@Test
	public void numberRowsTakeDigits() {
		buildForm();
		// numberInput is called after the row was built with nameInput, and the later call sets
		// the input type to plain numbers.
		name.numberInput();
		assertEquals(InputType.TYPE_CLASS_NUMBER, name.getEditText().getInputType());
	}

	@Test
	public void hiddenRowsReadAsEmpty() {
		buildForm();
		name.setText("Sarah");
		assertTrue(terms.isChecked());
		// While the switch is hidden, isChecked reports false even though the switch is still on.
		// isCheckedValue(true) returns the switch's own state.
		terms.setHidden(true);
		assertFalse(terms.isChecked());
		assertTrue(terms.isCheckedValue(true));
		terms.setHidden(false);
		// a hidden section hides its rows' values too
		form.getChildAt(0).setVisibility(View.GONE);
		// Child 0 is the section's view. With it GONE, the rows inside it read as unchecked and as
		// null text, and getTextValue(true) still returns the typed text.
		assertFalse(terms.isChecked());
		assertNull(name.getText());
		assertEquals("Sarah", name.getTextValue(true));
	}
}
