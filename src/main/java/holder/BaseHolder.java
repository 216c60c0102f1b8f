package holder;

import android.content.Context;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A list row's holder that looks its views up by id.
 */
public class BaseHolder extends FlexibleViewHolder {

	public BaseHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);
	}

	public <T extends View> T findView(int id) {
		return itemView.findViewById(id);
	}

	public Context getContext() {
		return itemView.getContext();
	}
}
