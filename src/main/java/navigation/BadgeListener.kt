package navigation

/**
 * The host of the main pages: told of the More menu's badge count and of the page shown.
 */
interface BadgeListener {
    fun onBadgeChanged(count: Int)

    fun onFragmentChanged(fragmentClass: Class<*>?)
}
