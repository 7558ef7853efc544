/*
 * Adapts Callback's argument array to an (error, result) pair. A first argument that is null or a
 * Throwable is taken as the error, with the second argument as the result; otherwise the first
 * argument is the result and the error is null. For example, (null, 5) gives error null and result
 * 5, (5) gives result 5, and an empty or null array gives both null.
 */
package ru.dalretra.android.support;

public abstract class CallbackSingle<T> extends Callback {

    public abstract void onCompleted(Throwable error, T result);

    @Override
    public final void onCompleted(Object... arguments) {
        Throwable error = null;
        Object value = null;
        if (arguments != null && arguments.length != 0) {
            if (arguments[0] == null || arguments[0] instanceof Throwable) {
                error = (Throwable) arguments[0];
                value = arguments.length > 1 ? arguments[1] : null;
            } else {
                value = arguments[0];
            }
        }
        // The cast is unchecked, so a value of the wrong type only fails where the subclass uses
        // it as T.
        onCompleted(error, (T) value);
    }

    @Override
    public final void onError(Throwable error) {
        // Observer errors reach the same two-argument callback with a null result instead of being
        // reported.
        onCompleted(error, null);
    }
}
