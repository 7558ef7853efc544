/*
 * Looks up remote configuration strings by one of a fixed set of keys.
 */
package ru.dalretra.mobile.domain

interface RemoteConfigManager {
    enum class ParameterKey {
        Tutorial, Corrections
    }

    fun getValue(key: ParameterKey): String
}
