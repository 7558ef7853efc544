package app.pager

/**
 * A main page that is told when the bottom navigation shows it or moves away from it.
 */
interface CurrencyGrouper {
    fun onPageShown()

    fun onPageHidden()
}
