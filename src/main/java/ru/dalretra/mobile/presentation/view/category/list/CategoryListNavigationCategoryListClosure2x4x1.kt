/*
 * Suspending callback that emits two side events on the presenter's flow, the eventB one before
 * the eventA one, each after a short delay.
 */
package ru.dalretra.mobile.presentation.view.category.list

import kotlinx.coroutines.delay
import ru.dalretra.mobile.presentation.presenter.category.list.CategoryListPresenter
import unnamed.CategoryListEventA
import unnamed.CategoryListEventB
import unnamed.CategoryListNavigationArgs

internal class CategoryListNavigationCategoryListClosure2x4x1(
    private val viewModel: CategoryListPresenter,
) : suspend (CategoryListNavigationArgs) -> Unit {
    override suspend fun invoke(args: CategoryListNavigationArgs) {
        delay(100L)
        // The Boolean returned by tryEmit is ignored, so a rejected emit is not retried.
        viewModel.sideEffects.tryEmit(CategoryListEventB(id = args.eventB))
        delay(10L)
        viewModel.sideEffects.tryEmit(CategoryListEventA(id = args.eventA))
    }
}
