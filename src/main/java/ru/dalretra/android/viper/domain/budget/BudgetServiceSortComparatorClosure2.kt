/*
 * Sort key selector using the title of details when present, otherwise the entry's own title.
 */
package ru.dalretra.android.viper.domain.budget

internal object BudgetServiceSortComparatorClosure2 : (BudgetService.DetailedBudgetVO) -> Comparable<*> {
    override fun invoke(it: BudgetService.DetailedBudgetVO): Comparable<*> {
      return (it.details?.title ?: it.title)
    }
  }
