/*
 * Declares a four-argument function returning R, named invoke, as a FunctionBase subtype.
 */
package app.functions;

import app.lambda.FunctionBase;

public interface Function4<T1, T2, T3, T4, R> extends FunctionBase<R> {

	R invoke(T1 v1, T2 v2, T3 v3, T4 v4);
}
