/*
 * Follows the same navigation shape as CategoryNavigationAddCategoryEntriesClosure, but targets
 * IconPickerRoute.destination with a CategoryRouteFactory built from 8. The Navigator is the
 * receiver bound at creation and is cast on every invoke.
 */
package ru.dalretra.mobile.presentation.view.category.iconpicker

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.CategoryRouteFactory
import unnamed.IconPickerRoute
import unnamed.Navigator

internal class CategoryIconPickerNavigationCategoryIconPickerClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        val receiver = this.receiver as Navigator

        receiver.navigate(IconPickerRoute.destination, CategoryRouteFactory(8))
    }
}
