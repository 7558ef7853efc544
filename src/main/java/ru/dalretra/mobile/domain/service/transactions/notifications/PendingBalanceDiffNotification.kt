/*
 * Defines a timeline notification that carries a list of per-account balance differences. Every
 * instance uses one shared id, TimelineItemType.wrap(1006), as its type and as its row uuid. The
 * row it builds holds no diff data; the diffs stay on the builder.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import amount.Amount
import app.budget.Instrument2
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate

class PendingBalanceDiffNotification(
    val accountBalanceDiffs: List<AccountBalanceDiff>
) : TimelineRowBuilder() {
    override fun getType() = notificationId

    /**
     * Each row gets the caller's date and created 0, so rows from any two instances share one
     * uuid.
     */
    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        return TimelineRowValue(
            date = defaultDate,
            type = TimelineRowValue.RowType.NOTIFICATION,
            created = 0,
            uuid = notificationId.toString(),
        )
    }

    /**
     * Serializable so a diff can be stored or passed as data; type decides the source label
     * CorrectionEventLogger reports: PENDING as plugin, MANUAL as user, SMS as sms.
     */
    @Serializable
    data class AccountBalanceDiff(
        val accountId: String,
        val accountTitle: String,
        val companyId: String,
        val connectionId: String?,
        val pluginId: String?,
        val balance: Amount<Instrument2.Data>,
        val diff: Amount<Instrument2.Data>,
        val type: Type,
    )

    enum class Type {
        PENDING,
        MANUAL,
        SMS,
    }

    companion object {
        val notificationId = TimelineItemType.wrap(1006)

        /**
         * Returns the same value as getType, without needing an instance.
         */
        fun typeCode() = notificationId
    }
}
