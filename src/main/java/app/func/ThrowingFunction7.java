/*
 * Declares a generic interface with seven type parameters and no methods.
 */
package app.func;

public interface ThrowingFunction7<T1, T2, T3, T4, T5, T6, R> { }
