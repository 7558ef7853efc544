/*
 * Wraps one payee (merchant id, title, type) with a usage count and a day distance so it can be
 * ranked as a ScoredItem by count, then by distance. Records describing the same payee are
 * combined with mergeWith.
 */
package payee.search

import app.suggest.ScoredItem
import kotlin.math.min
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.platform.normalize

internal data class ComparablePayeeData(
    private var merchantId: String?,
    private var payeeTitle: String,
    private var payeeType: TransactionPayee.Type,
    var count: Int, // current or total payee usage
    var daysDistance: Int, // days from current date
) : ScoredItem(
    payeeTitle.normalize(),
    count,
    daysDistance,
    0,
    0.0
) {
    override fun getPrimaryRank(): Int
        = count

    override fun getSecondaryRank(): Int
        = daysDistance

    fun toPayee(): TransactionPayee =
        TransactionPayee(merchantId, payeeTitle, payeeType)

    /**
     * Folds other into this object and returns this same instance, so the receiver is changed in
     * place. The first non-null merchant id is kept. The title stays this one if a merchant id is
     * known after that step, otherwise other's title is used. Person wins over any other type.
     * Counts add up and the smaller distance is kept, so counts 3 and 2 with distances 10 and 4
     * give 5 and 4.
     */
    fun mergeWith(other: ComparablePayeeData): ComparablePayeeData {
        merchantId = merchantId ?: other.merchantId
        payeeTitle = if (merchantId != null) payeeTitle else other.payeeTitle
        payeeType = if (other.payeeType != TransactionPayee.Type.Person) {
            payeeType
        } else {
            other.payeeType
        }

        count += other.count
        daysDistance = min(daysDistance, other.daysDistance)

        return this
    }
}
