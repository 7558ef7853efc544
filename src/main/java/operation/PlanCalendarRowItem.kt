package operation

import amount.Amount
import app.budget.Instrument2
import kotlin.reflect.KClass
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TagItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineAccount
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyAccountChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyPayeeChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyTagChanges
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.domain.service.plan.PlanCategoryRowValue
import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * One planned operation (a reminder marker) on the plan calendar, with its income and outcome
 * sides. A marker of a reminder carries the reminder's id.
 */
data class PlanCalendarRowItem(
    val id: String,
    val date: PlatformDate,
    val type: MoneyObject.Type,
    val isExpired: Boolean,
    val isForecast: Boolean,
    val tags: List<TagItem>?,
    val payee: Payee?,
    val incomeAccount: TimelineAccount,
    val outcomeAccount: TimelineAccount,
    val income: Amount<Instrument2.Data>,
    val outcome: Amount<Instrument2.Data>,
    val comment: String?,
    val reminderId: String? = null
) : PlanCategoryRowItem {
    // Planned operations of a plan row are listed soonest first.
    override fun toRowValue() = PlanCategoryRowValue(PlanCategoryRowValue.RowType.OPERATION, date, uuid = id, dateAscending = true)

    val isReminder: Boolean
        get() = reminderId != null

    /**
     * Applies account, tag and payee changes; a deleted account or merchant deletes the row.
     */
    fun applyChanges(changes: Map<KClass<*>, Any>): Pair<ChangeType?, PlanCalendarRowItem> {
        var item = this
        var type: ChangeType? = null
        changes[TimelineAccount::class]?.let {
            val (incomeChange, income) = applyAccountChanges(incomeAccount, it)
            val (outcomeChange, outcome) = applyAccountChanges(outcomeAccount, it)
            if (incomeChange == ChangeType.DELETE || outcomeChange == ChangeType.DELETE) return ChangeType.DELETE to this
            if (incomeChange != null || outcomeChange != null) {
                item = item.copy(
                    incomeAccount = income,
                    outcomeAccount = outcome,
                    income = item.income.copy(instrument = income.instrument),
                    outcome = item.outcome.copy(instrument = outcome.instrument)
                )
                type = ChangeType.UPDATE
            }
        }
        changes[TagItem::class]?.let {
            val (tagsChange, tags) = applyTagChanges(item.tags, it)
            if (tagsChange != null) {
                item = item.copy(tags = tags)
                type = type ?: tagsChange
            }
        }
        changes[Payee::class]?.let {
            val (payeeChange, payee) = applyPayeeChanges(item.payee, it)
            if (payeeChange == ChangeType.DELETE) return ChangeType.DELETE to item
            if (payeeChange != null) {
                item = item.copy(payee = payee)
                type = type ?: payeeChange
            }
        }
        return type to item
    }
}
