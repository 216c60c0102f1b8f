/*
 * A one-argument consumer like Consumer whose accept may throw any Throwable.
 */
package app.func;

@FunctionalInterface
public interface ThrowingConsumer<T> {
    void accept(T value) throws Throwable;
}
