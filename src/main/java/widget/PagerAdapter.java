package widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * A ViewPager adapter whose pages are plain views made by createPage. The view is the page's
 * object; its tag is left to the subclass (e.g. for the page object that holds its bindings).
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

	public abstract View createPage(int position, ViewGroup container);

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View page = createPage(position, container);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
