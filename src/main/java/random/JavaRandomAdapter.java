/*
 * Adapts a java.util.Random from subclasses to Kotlin's Random, forwarding each overridden call to
 * it.
 */
package random;

import kotlin.random.Random;

public abstract class JavaRandomAdapter extends Random {

    public abstract java.util.Random getRandom();

    @Override
    public double nextDouble() {
        return getRandom().nextDouble();
    }

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int f(int bound) {
        return getRandom().nextInt(bound);
    }
}
