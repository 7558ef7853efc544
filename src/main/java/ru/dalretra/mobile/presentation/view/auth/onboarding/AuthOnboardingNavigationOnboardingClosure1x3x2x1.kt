/*
 * Bound action that asks a SyncSettingsRouter to open OnboardingRoutes.sync, passing navigation
 * options made by NavigationOptionsLambda with the argument 21.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptionsLambda
import unnamed.OnboardingRoutes
import unnamed.SyncSettingsRouter

internal class AuthOnboardingNavigationOnboardingClosure1x3x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    /**
     * A receiver other than a SyncSettingsRouter makes this cast throw ClassCastException.
     */
    override fun invoke() {
        (receiver as SyncSettingsRouter).navigate(OnboardingRoutes.sync, NavigationOptionsLambda(21))
    }
}
