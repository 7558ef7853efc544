/*
 * Lets a bound RouterNavigator act as a no-argument callback that navigates to
 * IconPickerRoute.CATEGORY_DETAILS with a CategoryRouteFactory.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.AdaptedFunctionReference

import unnamed.CategoryRouteFactory
import unnamed.IconPickerRoute
import unnamed.RouterNavigator

internal class CategoryDetailsNavigationCategoryDetailsClosure(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {

    /**
     * Here the receiver is the navigator itself, not a presenter, so a non-RouterNavigator
     * receiver makes the cast throw.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(IconPickerRoute.CATEGORY_DETAILS, CategoryRouteFactory(0))
    }
}
