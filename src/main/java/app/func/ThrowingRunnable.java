/*
 * A no-argument action like Runnable whose run may throw any Throwable.
 */
package app.func;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Throwable;
}
