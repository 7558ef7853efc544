/*
 * Supplies report colors. The empty report gets the background resource color. Other entries get
 * the palette color of their section, darkened for rows after the first and turned to grayscale
 * when asked.
 */
package ru.dalretra.android.presentation.view.tagreport

import colors.ResourceColor
import colors.SolidColor
import tableview.IndexPath
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieChart
import ru.dalretra.mobile.presentation.BaseView
import ru.dalretra.mobile.presentation.presenter.report.ReportFactory

class ReportColorScheme : ReportFactory {
    override fun createEmptyReport(): BaseView = ResourceColor(R.color.background)

    override fun createReport(indexPath: IndexPath, grayscale: Boolean): BaseView {
        var color = PieChart.getPaletteColor(indexPath.section)
        // Row 0 keeps its section's base palette color, while later rows pass their row number to
        // darkenColor as the amount.
        if (indexPath.row > 0) {
            color = ZenUtils.darkenColor(color, indexPath.row)
        }
        return SolidColor(
            if (grayscale) {
                ZenUtils.toGrayscale(color)
            } else {
                color
            },
        )
    }
}
