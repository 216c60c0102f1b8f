package app.form;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenrirex.widget.FormLayout;

import java.util.ArrayList;

public class FormBuilder {

	private final FormLayout form;
	private ArrayList<Section> sections = new ArrayList<>();
	private ArrayList<Row> rows = new ArrayList<>();
	private Section currentSection;

	public FormBuilder(FormLayout form) {
		this.form = form;
	}

	/**
	 * Posting delays the id reset until after the builder call returns, so onInflated can still
	 * look views up by id; afterwards findView on that subtree returns null.
	 */
	private void setupView(View view, boolean post_and_adjust_views) {
		if (post_and_adjust_views) {
			view.post(() -> resetView(view));
		} else {
			view.setId(View.NO_ID);

			// Recurses through the whole subtree, so nested children lose their ids too.
			if (view instanceof ViewGroup) {
				for (int i = 0, child_count = ((ViewGroup) view).getChildCount(); i < child_count; i++)
					setupView(((ViewGroup) view).getChildAt(i), false);
			}
		}
	}

	/**
	 * Adds a row to this form and inflates its view.
	 */
	public <T extends Row> T addRow(T row) {
		ViewGroup root;
		// Rows go into the open section's container until endSection, clearSection or clear resets
		// it.
		if (currentSection == null)
			root = form;
		else
			root = currentSection.getContainer();

		View view = row.inflate(LayoutInflater.from(root.getContext()), root, this);
		attachView(view, root);

		// attach must run before onInflated, because findView and getContext read the view it
		// stores, and it records the section that isVisible checks later.
		row.attach(view, this);
		row.onInflated(view, this);
		setupView(view, true);

		// Rows are kept in insertion order, which is the order allValid checks them.
		rows.add(row);
		return row;
	}

	/**
	 * Inflates a {@link Section} and adds it to this form. This will also call onViewCreated for the
	 * current section, as well.
	 */
	public <T extends Section> T addSection(T section) {
		View view = section.inflate(LayoutInflater.from(form.getContext()), form, this);
		attachView(view, form);

		// attach comes first because LabeledSection.onViewCreated uses findView.
		section.attach(this, view);
		section.onViewCreated(this, view);
		// Later rows land in this section until another section starts or the section is ended.
		currentSection = section;

		sections.add(currentSection);
		setupView(view, true);
		return section;
	}

	/**
	 * Clears all rows and sections from the form.
	 */
	public void clear() {
		form.removeAllViews();
		// The token argument is ignored, so passing null here is fine.
		clearSection(null);
		sections.clear();
		rows.clear();
	}

	/**
	 * Adds a {@link LabeledSection} to this form using the specified title. When <code>title</code>
	 * is <code>null</code> or empty, the section is unlabeled.
	 */
	public LabeledSection addSectionWithLabel(@Nullable CharSequence title) {
		// A null or empty title selects the unlabeled layout, and setLabel is then skipped.
		boolean labeled = !TextUtils.isEmpty(title);
		LabeledSection section = addSection(new LabeledSection(labeled));

		if (labeled) {
			section.setLabel(title);
		}
		return section;
	}

	public LabeledSection addUnlabeledSection() {
		return addSectionWithLabel(null);
	}

	public LabeledSection addSectionWithResId(@StringRes int titleRes) {
		return addSectionWithLabel(form.getContext().getString(titleRes));
	}

	public boolean allValid() {
		boolean valid = true;
		for (Row row : getRows()) {
			// Uses &= rather than && so every row is validated even after the first failure.
			valid &= row.isValid();
		}
		return valid;
	}

	private View attachView(View view, ViewGroup root) {
		root.addView(view);
		return view;
	}

	private void resetView(View view) {
		setupView(view, false);
	}

	public ButtonRow addBorderlessButton() {
		// Style 1 selects the borderless layout in ButtonRow.
		return addRow(new ButtonRow(1));
	}

	public ButtonRow addButton() {
		return addRow(new ButtonRow());
	}

	public MultilineEditRow addMultilineEditText() {
		return addRow(new MultilineEditRow());
	}

	public ValidatedEditRow addValidatedEditText() {
		return addRow(new ValidatedEditRow());
	}

	public LabeledEditRow addLabeledEditText() {
		return addRow(new LabeledEditRow());
	}

	public LabeledTextRow addLabeledText() {
		return addRow(new LabeledTextRow());
	}

	public SwitchRow addSwitch() {
		return addRow(new SwitchRow());
	}

	public TextRow addTextRow() {
		return addRow(new TextRow());
	}

	public TextRow addTitleRow() {
		return addRow(new TextRow(true));
	}

	/**
	 * Finishes the current section so the next rows don't get added to the container.
	 */
	public FormBuilder endSection() {
		currentSection = null;
		return this;
	}

	/**
	 * Returns the live list, so caller changes also affect allValid.
	 */
	public ArrayList<Row> getRows() {
		return rows;
	}

	@Nullable
	public Section getCurrentSection() {
		return currentSection;
	}

	public FormBuilder clearSection(Token token) {
		currentSection = null;
		return this;
	}

	/**
	 * Marker type accepted by {@link #clearSection(Token)}.
	 */
	public static class Token {

	}
}
