package app.func;

/**
 * Two-argument function whose apply may throw any Throwable, checked included.
 */
@FunctionalInterface
public interface ThrowingBiFunction<T1, T2, R> {
    R apply(T1 d1, T2 d2) throws Throwable;
}
