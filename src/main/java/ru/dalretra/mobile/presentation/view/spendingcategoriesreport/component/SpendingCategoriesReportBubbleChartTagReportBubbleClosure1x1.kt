/*
 * A bound function reference that maps one ChartColor to another. It blends the given color's
 * value with baseColor from the bound ReportChartMapper and returns the blend as a new ChartColor.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ChartColor
import unnamed.ReportChartMapper
import unnamed.blend

internal class SpendingCategoriesReportBubbleChartTagReportBubbleClosure1x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ChartColor) -> ChartColor {
	override fun invoke(color: ChartColor): ChartColor {
		// The argument order matches the placement adapter, so both produce the same color for the
		// same input and mapper.
		val blended = blend(color.value, (this.receiver as ReportChartMapper).baseColor)
		return ChartColor(blended)
	}
}
