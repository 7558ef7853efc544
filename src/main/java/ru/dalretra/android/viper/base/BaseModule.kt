/*
 * Keeps module instances in a static map keyed by integer, with a counter and a saved-state key;
 * passing null removes the entry.
 */
package ru.dalretra.android.viper.base

import java.util.HashMap

abstract class BaseModule {
    companion object {

        var counter: Int = 0
        val COUNTER_KEY = "BaseModuleCounterKey"

        private val cache = HashMap<Int, BaseModule>()

        fun getInstance(id: Int): BaseModule? {
            return cache[id]
        }

        fun setInstance(id: Int, module: BaseModule?) {
            if (module != null) cache[id] = module else cache.remove(id)
        }
    }
}
