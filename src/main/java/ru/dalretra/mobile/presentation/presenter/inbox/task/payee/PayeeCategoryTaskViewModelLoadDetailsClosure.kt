package ru.dalretra.mobile.presentation.presenter.inbox.task.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.CandidateDetailsUpdate
import unnamed.PayeeCandidate
import unnamed.PayeeCandidateDetails
import unnamed.Selection

// Fetches the candidate's details and hands them to the view model tagged with the candidate index they belong to.
internal class PayeeCategoryTaskViewModelLoadDetailsClosure(
    private val viewModel: PayeeCategoryTaskViewModel,
    private val candidate: PayeeCandidate,
    private val selection: Selection,
    private val expectedCandidateIndex: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Details are requested for the candidate and selection captured at creation, so a later
     * selection change does not alter this request.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val details: PayeeCandidateDetails = viewModel.interactor.getCandidateDetails(candidate, selection)
        // The update carries the index captured at launch, so a result that arrives late can be
        // matched against the candidate it was fetched for.
        viewModel.updateState(CandidateDetailsUpdate(expectedCandidateIndex, details))
    }
}
