/*
 * Bound callback that sets one purpose's selected flag in the purpose-selection state. It reads
 * the current value through state.source and writes a rebuilt copy back through mutableState.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.interactor.auth.AppUsagePurpose
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter
import unnamed.PurposeItem
import unnamed.PurposeSelectionState

internal class AuthOnboardingNavigationOnboardingClosure1x2x3x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (AppUsagePurpose, Boolean) -> Unit {
    override fun invoke(purpose: AppUsagePurpose, isSelected: Boolean) {
        val presenter = receiver as AuthOnboardingPresenter
        // Does nothing while the presenter is busy or when the state is not a
        // PurposeSelectionState.
        if (!presenter.busyState.isBusy) {
            val value = presenter.state.source.value
            if (value is PurposeSelectionState) {
                val mutableState = presenter.mutableState
                // Toggles the selection of the given purpose, leaving the others untouched
                val list = value.purposes.map { item ->
                    if (item.purpose == purpose) {
                        // The flag is set to isSelected rather than flipped, and every item whose
                        // purpose matches is updated.
                        PurposeItem(item.purpose, item.title, item.subtitle, isSelected)
                    } else {
                        item
                    }
                }
                // This also clears error. For example, [A off, B on] with (A, true) gives [A on, B
                // on].
                mutableState.value = value.copy(error = null, purposes = list)
            }
        }
    }
}
