/*
 * Holds one dated payment for a tag, with an id, an amount and optional count maps; describe
 * prints the formatted date and amount, separated by a space.
 */
package prediction

import ru.dalretra.mobile.domain.interactor.prediction.formatAmount
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

class Payment(
        val id: ClusterId,
        val tag: OperationTag,
        val amount: Double = 0.0,
        val date: PlatformDate,
        val totals: Map<String, Int>? = null,
        val details: Map<String, Int>? = null) {
    fun describe(): String {
        return "${DateUtils2.format(date)} ${formatAmount(amount)}"
    }
}
