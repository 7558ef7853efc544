/*
 * Sort key selector that orders DetailedBudgetVO entries by their typeCode.
 */
package ru.dalretra.android.viper.domain.budget

internal object BudgetServiceSortComparatorClosure : (BudgetService.DetailedBudgetVO) -> Comparable<*> {
    override fun invoke(it: BudgetService.DetailedBudgetVO): Comparable<*> {
      return it.typeCode
    }
  }
