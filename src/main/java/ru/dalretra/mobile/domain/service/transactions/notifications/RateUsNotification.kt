/*
 * Models the rate-us timeline notification as an id plus a mutable state. Equality covers both
 * fields, and all instances share one type id.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType

class RateUsNotification(override val notificationId: String, var state: State) : TimelineNotification(notificationId) {
    override val typeId: Int = TYPE_ID

    /**
     * Two instances are equal only when both id and state match, so the same id in QUESTION and in
     * RATE does not compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is RateUsNotification) {
            val that = other as RateUsNotification?
            return this.notificationId == that!!.notificationId &&
                    this.state == that.state
        }

        return false
    }

    override fun hashCode(): Int {
        var result = notificationId.hashCode()
        // Mixes the state into the id hash with factor 31, so the hash matches equals by covering
        // the same two fields.
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String =
        "RateUsNotification(id=$notificationId, state=$state)"

    enum class State {
        QUESTION, RATE, REASON
    }

    companion object {
        /**
         * The type id is built once in the companion and shared by every instance through typeId.
         */
        val TYPE_ID = TimelineItemType.of(103)
    }
}
