/*
 * Sort key selector using the id of details, or one fixed placeholder string when details is null,
 * so all entries without details share a key.
 */
package ru.dalretra.android.viper.domain.budget

internal object BudgetServiceSortComparatorClosure4 : (
      BudgetService.DetailedBudgetVO
    ) -> Comparable<*> {
    override fun invoke(it: BudgetService.DetailedBudgetVO): Comparable<*> {
      return (it.details?.id ?: "00000000-0000-0000-0000-000000000000")
    }
  }
