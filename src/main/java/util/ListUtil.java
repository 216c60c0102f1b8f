package util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over lists. A null list is treated as empty.
 */
public final class ListUtil {

	private ListUtil() {
	}

	/**
	 * The first element that passes, or null when none does.
	 */
	public static <T> T find(List<T> list, Predicate<? super T> predicate) {
		int index = indexOf(list, predicate);
		return index < 0 ? null : list.get(index);
	}

	/**
	 * The index of the first element that passes, or -1 when none does.
	 */
	public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
		if (list == null)
			return -1;
		for (int i = 0; i < list.size(); i++) {
			if (predicate.test(list.get(i)))
				return i;
		}
		return -1;
	}

	/**
	 * A new list of the elements that pass, in their order.
	 */
	public static <T> ArrayList<T> filter(List<T> list, Predicate<? super T> predicate) {
		ArrayList<T> result = new ArrayList<>();
		if (list == null)
			return result;
		for (T item : list) {
			if (predicate.test(item))
				result.add(item);
		}
		return result;
	}
}
