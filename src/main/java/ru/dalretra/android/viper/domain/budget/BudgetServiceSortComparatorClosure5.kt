/*
 * Sort key selector returning the entry's own title, ignoring any details.
 */
package ru.dalretra.android.viper.domain.budget

internal object BudgetServiceSortComparatorClosure5 : (BudgetService.DetailedBudgetVO) -> Comparable<*> {
    override fun invoke(it: BudgetService.DetailedBudgetVO): Comparable<*> {
      return (it.title)
    }
  }
