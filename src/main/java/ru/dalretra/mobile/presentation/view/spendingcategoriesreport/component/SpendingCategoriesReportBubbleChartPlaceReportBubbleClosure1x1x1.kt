/*
 * A bound function reference that tints a chart color. It blends the incoming ChartColor's value
 * with the bound ReportChartMapper's baseColor and wraps the result in a new ChartColor.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ChartColor
import unnamed.ReportChartMapper
import unnamed.blend

internal class SpendingCategoriesReportBubbleChartPlaceReportBubbleClosure1x1x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ChartColor) -> ChartColor {
	override fun invoke(color: ChartColor): ChartColor {
		// The incoming color goes first and the mapper's base second. The cast throws if the
		// reference is bound to anything else.
		val blended = blend(color.value, (this.receiver as ReportChartMapper).baseColor)
		return ChartColor(blended)
	}
}
