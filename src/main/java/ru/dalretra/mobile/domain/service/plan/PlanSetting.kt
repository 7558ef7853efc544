/*
 * Lists the plan settings and converts sets of them to and from a JSON array of strings. Parsing
 * matches each code by its normalized name first, then by its exact enum name, and drops unknown
 * codes. A null or unreadable string gives an empty set.
 */
package ru.dalretra.mobile.domain.service.plan

import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.normalize as normalizeName

@Serializable
enum class PlanSetting {
    INCLUDE_OPENING_BALANCE,
    EXCLUDE_TRANSFER_FROM_SAVINGS,
    EXCLUDE_TRANSFER_FROM_LOANS,
    EXCLUDE_TRANSFER_FROM_DEBTS,
    EXCLUDE_TRANSFER_FROM_OTHER_ACCOUNTS,
    EXCLUDE_TRANSFER_TO_SAVINGS,
    EXCLUDE_TRANSFER_TO_LOANS,
    EXCLUDE_TRANSFER_TO_DEBTS,
    EXCLUDE_TRANSFER_TO_OTHER_ACCOUNTS,
    ;

    companion object {

        /**
         * Keyed by normalized name; if two entries normalize to the same key, the first declared
         * one wins.
         */
        private val settingsByName = entries
            .groupBy { it.name.normalizeName() }
            .mapValues { it.value.first() }

        @Suppress("TooGenericExceptionCaught")
        fun parseSettings(value: String?): Set<PlanSetting> = value?.let {
            try {
                Json.decode(serializer<Array<String>>(), it)
                    .mapNotNull { code ->
                        settingsByName[code.normalizeName()] ?: try {
                            enumValueOf<PlanSetting>(code)
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    .toSet()
            } catch (e: Throwable) {
                // Any decoding failure, such as input that is not a string array, gives an empty
                // set instead of an error.
                emptySet()
            }
        } ?: emptySet()

        fun Collection<PlanSetting>.toJsonString(): String =
            Json.encode(serializer<Array<PlanSetting>>(), toTypedArray())
    }
}
