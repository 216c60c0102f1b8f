/*
 * A value supplier like Supplier whose get may throw any Throwable.
 */
package app.func;

@FunctionalInterface
public interface ThrowingSupplier<R> {
    R get() throws Throwable;
}
