package framework;

/**
 * How a dialog.BaseDialog is presented.
 */
public final class DialogMode {

	public enum Mode {
		/** Always in a floating dialog window. */
		ALWAYS_DIALOG
	}

	private DialogMode() {
	}
}
