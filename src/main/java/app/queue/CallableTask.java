/*
 * Narrows Callable to Object results and declares call without a checked exception.
 */
package app.queue;

import java.util.concurrent.Callable;

public interface CallableTask extends Callable<Object> {

    @Override
    Object call();
}
