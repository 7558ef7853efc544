/*
 * Callback that takes the chosen report filter type and passes it to the presenter's
 * selectFilterType, wrapped in presenter.execute rather than called directly.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter

internal class SpendingCategoriesReportScreenSpendingCategoriesReportScreenClosure4x1x1(
    private val presenter: SpendingCategoriesReportPresenter,
) : (ReportFilter.Type) -> Unit {
    override fun invoke(type: ReportFilter.Type) {
        presenter.execute { presenter.selectFilterType(type) }
    }
}
