/*
 * The commands the presenter sends to the budget screen: data updates with an offset and optional
 * animation, titles, offset and edit mode.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.base.BaseViewInput
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Протокол вью, который должен реализовывать вью модуля
 */
interface BudgetViewInput: BaseViewInput {
    fun setData(data: List<BudgetVO>?, offset: Int, animated: Boolean)
    /**
     * Updates a single budget at index instead of replacing the whole list.
     */
    fun setData(data: BudgetVO, offset: Int, index: Int, animated: Boolean)
    fun setTitles(titles: List<String>)
    fun setOffset(offset: Int)
    val isInDetailMode: Boolean
    fun setEditMode(editMode: Boolean)
}
