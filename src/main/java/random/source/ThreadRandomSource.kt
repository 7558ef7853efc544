/*
 * Fetches the calling thread's ThreadLocalRandom on every call, so each thread draws from its own
 * generator.
 */
package random.source

import random.JavaRandomAdapter
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandomSource : JavaRandomAdapter() {
    override fun getRandom(): Random = ThreadLocalRandom.current()

    /**
     * Returns a value from 0 inclusive up to until exclusive. ThreadLocalRandom throws
     * IllegalArgumentException if until is not positive.
     */
    override fun nextDouble(until: Double): Double =
        ThreadLocalRandom.current().nextDouble(until)
}
