package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.base.BaseViewOutput
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO

/**
 * Протокол презентера, который должен реализовывать презентер модуля
 */
interface BudgetViewOutput : BaseViewOutput {
    fun onEditButtonClicked()
    fun onCancelButtonClicked()
    fun onSaveButtonClicked()
    fun onDataClicked(offset: Int, index: Int, budget: BudgetVO)
    fun onDataSettingsButtonClicked(offset: Int, index: Int, budget: BudgetVO)
    /**
     * sum is the raw text entered and may be null.
     */
    fun onDataChanged(offset: Int, index: Int, budget: BudgetVO, sum: String?)
    fun onViewWillRotate(detailMode: Boolean)
    fun onViewRotated(detailMode: Boolean)
    fun onViewScrolled(offset: Int)
}
