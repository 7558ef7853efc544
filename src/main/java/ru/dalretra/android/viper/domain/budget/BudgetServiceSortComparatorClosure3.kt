/*
 * Sort key selector using the id of details when present, otherwise the entry's own id.
 */
package ru.dalretra.android.viper.domain.budget

internal object BudgetServiceSortComparatorClosure3 : (BudgetService.DetailedBudgetVO) -> Comparable<*> {
    override fun invoke(it: BudgetService.DetailedBudgetVO): Comparable<*> {
      return (it.details?.id ?: it.id)
    }
  }
