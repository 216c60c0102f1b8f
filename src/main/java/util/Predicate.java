package util;

/**
 * A test on one value, for the ListUtil lookups.
 */
public interface Predicate<T> {

	boolean test(T value);
}
