/*
 * Each call of this no-argument function forwards to the fragment's
 * viewModel.onAddOperationClicked.
 */
package ru.dalretra.android.presentation.view.plan.category

class PlanCategoryDetailFragmentDetailsScreenClosure1x2(private val fragment: PlanCategoryDetailFragment) : () -> Unit {

    override fun invoke() {
        reloadDetails()
    }

    private fun reloadDetails() {
        fragment.viewModel.onAddOperationClicked()
    }
}
