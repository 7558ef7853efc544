/*
 * Sets up a first budget for a fixed list of tag categories whose titles are read from resources.
 * isBudgetAvailable and loadCategories each open a new ManagedObjectContext on the background
 * coroutine context and look up tags by those titles. loadCategories returns one zero-amount
 * category per title, in list order. saveBudget runs on the caller's context: it turns positive
 * amounts into expense entries, folds them into the current period's rows and saves through the
 * service and the injected context.
 */
package ru.dalretra.mobile.domain.interactor.wizardbudget

import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.Repository
import ru.dalretra.mobile.data.model.Tag
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetEntry
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.withContext
import ru.dalretra.mobile.presentation.ResourceProvider
import kotlin.coroutines.CoroutineContext

class WizardBudgetInteractor(
    private val repository: Repository,
    private val budgetService: BudgetService,
    private val budgetContext: ManagedObjectContext,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
    resources: ResourceProvider,
) : WizardBudgetInteractorInput {
    /**
     * The order of this list sets the order of categories returned by loadCategories, and its size
     * is the count that isBudgetAvailable expects.
     */
    private val titles: List<String> = listOf(
        resources.getString("wizardBudget_groceries"),
        resources.getString("wizardBudget_transport"),
        resources.getString("wizardBudget_eatingOut"),
    )

    override fun saveBudget(budget: List<BudgetCategory>) {
        // Categories with zero or negative amounts are dropped; if none remain, the method returns
        // without loading or saving anything.
        val entries = budget.filter { it.amount.signum() > 0 }
            .map {
                BudgetEntry.create(
                    id = BudgetRow.BudgetRowKey(target = BudgetRow.BudgetRowTarget.TagTarget(tagId = it.id), isIncome = false),
                    amount = it.amount.sum,
                    false,
                    false,
                )
            }
            .takeIf { it.isNotEmpty() } ?: return

        // The interval starts at the start date of a period built from today and the configured
        // month start day.
        val interval = Period(Period(Date(), reportPreferences.monthStartDay).startDate())
        // Each entry is applied in turn, and every applyEntry result becomes the input rows for
        // the next entry.
        val rows = budgetService.loadRows(interval).let { rows ->
            entries.filter {
                it.sum.signum() > 0
            }.fold(rows) { aggregateRows, entry ->
                budgetService.applyEntry(entry, aggregateRows)
            }
        }
        budgetService.saveRows(interval, rows)
        budgetContext.save()
    }

    override suspend fun isBudgetAvailable(): Boolean {
        return withContext(backgroundContext) {
            val taxiContext = ManagedObjectContext(repository)
            val user = taxiContext.findUser()
            val filter = Tag.Filter().apply {
                title.addAll(titles)
            }
            // This compares only counts, so it does not check that each title matched its own tag.
            taxiContext.findTags(user, filter).size == titles.size
        }
    }

    override suspend fun loadCategories(): List<BudgetCategory> {
        return withContext(backgroundContext) {
            val taxiContext = ManagedObjectContext(repository)
            val user = taxiContext.findUser()
            val currency = user.currency.toData()
            val filter = Tag.Filter().apply {
                title.addAll(titles)
            }
            val tags = taxiContext.findTags(user, filter)
            // The `!!` throws a NullPointerException when a title has no matching tag, so this
            // relies on those tags existing.
            titles.map { title ->
                val tag = tags.firstOrNull { it.title == title }!!
                BudgetCategory(
                    id = tag.id,
                    title = tag.title,
                    icon = tag.icon,
                    amount = Amount(Decimal.ZERO, currency),
                )
            }
        }
    }
}
