/*
 * No-argument callback that passes null to the presenter's pick method each time it is invoked.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter

internal class SpendingCategoriesReportScreenSpendingCategoriesReportScreenClosure5x1x1(
    private val presenter: SpendingCategoriesReportPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.pick(null)
    }
}
