/*
 * Pairs a widget report with whether it is placeholder data.
 */
package ru.dalretra.mobile.domain.interactor.report.widget

import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO

data class ReportWidgetVO(
    val report: ReportNodeVO,
    val isMock: Boolean,
)
