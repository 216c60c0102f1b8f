package com.zenrirex.app.modular;

import androidx.annotation.Nullable;

/**
 * Base of modules whose work follows the activity's lifecycle alone (start, pause, stop, destroy).
 */
public abstract class LifecycleActivityModule extends ActivityModule {

	protected LifecycleActivityModule(@Nullable ModularActivity activity) {
		super(activity);
	}
}
