/*
 * Declares a three-argument function returning R, named apply, as a FunctionBase subtype.
 */
package app.functions;

import app.lambda.FunctionBase;

public interface Function3<T1, T2, T3, R> extends FunctionBase<R> {

	R apply(T1 v1, T2 v2, T3 v3);
}
