/*
 * Adapts a bound function reference into a no-argument callback that navigates a
 * SyncSettingsRouter to its wizard tutorial route with its own options.
 */
package ru.dalretra.mobile.presentation.view.wizardtutorial

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptionsLambda
import unnamed.SyncSettingsRoute
import unnamed.SyncSettingsRouter

internal class WizardTutorialNavigationWizardTutorialClosure2x1x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    /**
     * The constructor's boundReceiver must be a SyncSettingsRouter, or this cast fails on every
     * call.
     */
    override fun invoke() {
        (receiver as SyncSettingsRouter).navigate(SyncSettingsRoute.WizardTutorial, NavigationOptionsLambda(3))
    }
}
