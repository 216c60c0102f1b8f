package framework;

/**
 * How ModuleActivity swaps fragments. Animated unless set otherwise.
 */
public class TransitionOptions {

	private boolean animated = true;

	public TransitionOptions setAnimated(boolean animated) {
		this.animated = animated;
		return this;
	}

	public boolean isAnimated() {
		return animated;
	}
}
