/*
 * Bound action that navigates its SyncSettingsRouter receiver to OnboardingRoutes.syncDetails,
 * with options from NavigationOptionsLambda(22).
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptionsLambda
import unnamed.OnboardingRoutes
import unnamed.SyncSettingsRouter

internal class AuthOnboardingNavigationOnboardingClosure1x3x4x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver is cast on each call, so binding another type throws ClassCastException here.
     */
    override fun invoke() {
        (receiver as SyncSettingsRouter).navigate(OnboardingRoutes.syncDetails, NavigationOptionsLambda(22))
    }
}
