package amount

/**
 * Exposes a currency's id, code and symbol.
 */
interface Currency2 {
    val id: String

    val code: String

    val symbol: String
}
