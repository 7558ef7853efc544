/*
 * Drives a sharing screen: every change replaces the single ZalmeRiaVO through updateState and
 * pushes it to any attached view. onCreate resets state, shows progress and loads the current link
 * on the scope. setZalmeRiaEnabled moves the switch at once, then calls the interactor and either
 * stores the link or reverts the switch with an error. The progress flag acts as a busy lock
 * against overlapping requests.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.zalmeria.ZalmeRiaInteractor
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaVO.SharingState
import ru.dalretra.mobile.util.Either
import delegates.weak as weakReference

class ZalmeRiaPresenter(
    val interactor: ZalmeRiaInteractor,
    private val scope: CoroutineScope
) {
    var view: ZalmeRiaView? by weakReference()
    private var state: ZalmeRiaVO = ZalmeRiaVO()

    /**
     * All changes pass through here, so the view sees them in call order; with no view attached
     * the new state is still kept.
     */
    private fun updateState(action: (ZalmeRiaVO) -> ZalmeRiaVO) {
        state = action(state)
        view?.showZalmeRia(state)
    }

    /**
     * Starts from a fresh default state, so a stale link or error from earlier is dropped before
     * the fetch.
     */
    fun onCreate(accountId: AccountId) {
        updateState {
            ZalmeRiaVO(isProgressIndicatorVisible = true)
        }
        scope.launch {
            val result = try {
                interactor.fetchSharedAccountLink(accountId)
            } catch (e: Throwable) {
                updateState { it.copy(isProgressIndicatorVisible = false, isErrorOccurred = true) }
                return@launch
            }
            when (result) {
                is Either.Left -> {
                    // Left means sharing is off, not a failure; only a thrown exception sets the
                    // error flag.
                    updateState {
                        it.copy(
                            sharingState = SharingState.DISABLED,
                            isProgressIndicatorVisible = false,
                            isErrorOccurred = false,
                            link = null
                        )
                    }
                }
                is Either.Right -> {
                    updateState {
                        ZalmeRiaVO(
                            sharingState = SharingState.ENABLED,
                            isProgressIndicatorVisible = false,
                            isErrorOccurred = false,
                            link = result.value
                        )
                    }
                }
            }
        }
    }

    fun setZalmeRiaEnabled(enabled: Boolean) {
        // While a load or toggle runs, the request is dropped and the view gets the unchanged
        // sharingState back, e.g. a tap mid-load leaves it UNKNOWN.
        if (state.isProgressIndicatorVisible) {
            updateState { it.copy(isErrorOccurred = false) }
            return
        }

        updateState {
            it.copy(
                sharingState = if (enabled) SharingState.ENABLED else SharingState.DISABLED,
                isProgressIndicatorVisible = true,
                isErrorOccurred = false
            )
        }

        scope.launch {
            try {
                // Enabling yields the new link; disabling clears it to null.
                val link = if (enabled) {
                    interactor.enableSharingForAccount()
                } else {
                    interactor.disableSharingForAccount()
                    null
                }

                updateState {
                    it.copy(
                        isProgressIndicatorVisible = false,
                        isErrorOccurred = false,
                        link = link
                    )
                }
            } catch (e: Throwable) {
                // roll the switch back to its previous position
                updateState {
                    // A failed enable shows DISABLED again; link keeps its prior value.
                    it.copy(
                        sharingState = if (enabled) SharingState.DISABLED else SharingState.ENABLED,
                        isProgressIndicatorVisible = false,
                        isErrorOccurred = true
                    )
                }
            }
        }
    }
}
