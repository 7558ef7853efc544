/*
 * Immutable screen state the presenter copies and replaces; defaults describe a not-yet-loaded
 * screen.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria

data class ZalmeRiaVO(
    val sharingState: SharingState = SharingState.UNKNOWN,
    val isProgressIndicatorVisible: Boolean = false,
    val isErrorOccurred: Boolean = false,
    val link: String? = null
) {
    /**
     * UNKNOWN holds until the first load or toggle.
     */
    enum class SharingState {
        UNKNOWN,
        ENABLED,
        DISABLED,
    }
}
