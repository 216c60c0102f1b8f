package app.lambda;

/**
 * Common base of the app.functions interfaces, carrying their result type R. It declares no method,
 * so each FunctionN stays a lambda target.
 */
public interface FunctionBase<R> {
}
