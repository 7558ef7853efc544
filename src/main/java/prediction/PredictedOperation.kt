package prediction

/**
 * An operation a prediction method expects in one month: its amount, how often it repeats, and
 * the payees, comment and accounts seen on the payments it was predicted from.
 */
data class PredictedOperation(
    val amount: Double,
    val payee: Map<String, Int>?,
    val interval: Int,
    val comment: String?,
    val account: Map<String, Int>?
)
