/*
 * Holds an amount, date and tag for one operation, plus optional labels, count, note and metadata;
 * equality is by identity.
 */
package prediction

import ru.dalretra.mobile.platform.PlatformDate

class ScheduledOperation(
        val amount: Double,
        val date: PlatformDate,
        val tag: OperationTag,
        val labels: Map<String, Any>? = null,
        val count: Int? = null,
        val note: String? = null,
        val meta: Map<String, Any>? = null
)
