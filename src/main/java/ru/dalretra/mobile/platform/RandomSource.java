/*
 * Singleton wrapper that draws random ints from Kotlin's shared default Random.
 */
package ru.dalretra.mobile.platform;

import kotlin.random.Random;

public final class RandomSource {
    public static final RandomSource INSTANCE = new RandomSource();

    private RandomSource() {
    }

    /**
     * Returns a value from zero up to but excluding until, which must be positive or Random
     * throws.
     */
    public final int nextInt(int until) {
        return Random.Default.nextInt(until);
    }
}
