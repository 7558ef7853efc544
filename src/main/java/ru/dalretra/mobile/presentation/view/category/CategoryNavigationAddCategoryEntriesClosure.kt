/*
 * Acts as a no-argument callback that navigates to BorderedCardShape.destination with a
 * CategoryRouteFactory built from 13. The Navigator is the receiver bound when this reference was
 * created.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.BorderedCardShape
import unnamed.CategoryRouteFactory
import unnamed.Navigator

internal class CategoryNavigationAddCategoryEntriesClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        val receiver = this.receiver as Navigator

        receiver.navigate(BorderedCardShape.destination, CategoryRouteFactory(13))
    }
}
