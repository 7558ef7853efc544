/*
 * Wraps a bound function reference as a no-argument callback that sends its receiver, a Navigator,
 * to the wizard tutorial route.
 */
package ru.dalretra.mobile.presentation.view.wizardtutorial

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptionsLambda
import unnamed.Navigator
import unnamed.WizardRoute

internal class WizardTutorialNavigationWizardTutorialClosure(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    /**
     * Throws ClassCastException unless the boundReceiver given to the constructor is a Navigator.
     */
    override fun invoke() {
        (receiver as Navigator).navigate(WizardRoute.WizardTutorial, NavigationOptionsLambda(2))
    }
}
