/*
 * Holds the root view and three text views of the item_sub layout. bind looks up each view by id
 * under the given root. It throws a NullPointerException naming the first missing id, so a layout
 * mismatch shows up when the item is bound rather than later.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import com.zenrirex.rblibv2.rbform.R;

/**
 * The views of layout item_sub, as view binding generates them.
 */
public final class ItemSubBinding {

	public final View root;
	public final TextView titleView;
	public final TextView subtitleView;
	public final TextView noteView;

	private ItemSubBinding(View root, TextView titleView, TextView subtitleView, TextView noteView) {
		this.root = root;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.noteView = noteView;
	}

	/**
	 * The views are looked up in the order title, subtitle, note, so the error reports the first
	 * one missing in that order.
	 */
	public static ItemSubBinding bind(View root) {
		return new ItemSubBinding(root, require(root, R.id.titleView), require(root, R.id.subtitleView),
				require(root, R.id.noteView));
	}

	/**
	 * Returns the view only if the id exists under root; otherwise it throws, and the message uses
	 * getResourceName so it shows the id's full resource name rather than its number.
	 */
	private static TextView require(View root, int id) {
		TextView view = root.findViewById(id);
		if (view == null)
			throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
		return view;
	}
}
