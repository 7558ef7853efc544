/*
 * A no-argument callback for one report row that, when invoked, asks the fragment's view model to
 * select that row's category.
 */
package ru.dalretra.android.presentation.view.tagreport

import ru.dalretra.mobile.presentation.presenter.report.ReportViewState

internal class TagReportFragmentMListViewAdapterGetViewClosure1x3(
    private val fragment: TagReportFragment,
    private val row: ReportViewState.Row,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.selectCategory(row.category)
    }
}
