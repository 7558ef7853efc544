package ru.dalretra.android.viper.modules.budget

/**
 * Протокол для комуникации Интерактора с Презентером модуля
 */
interface BudgetInteractorOutput {
    /**
     * Called on the UI scheduler after a foreign save has cleared the budget cache.
     */
    fun onDataChanged()
}
