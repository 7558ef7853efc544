/*
 * Gives every calling thread its own java.util.Random, created on that thread's first getRandom
 * call and then reused.
 */
package random

import java.util.Random

internal class ThreadLocalRandomSource : JavaRandomAdapter() {

    private val implStorage = RandomStorage()

    override fun getRandom(): Random = implStorage.get()

    private class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
