/*
 * A suspend callback that opens transaction history for a report selection. It builds a
 * transaction predicate from the report list mode on the Default dispatcher, then shows a
 * TagHistoryFragment with that predicate and title in the modal frame.
 */
package ru.dalretra.android.presentation.view.tagreport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.TransactionListPredicateFactory

internal class TagReportFragmentOnReportSelectionClosure(
    private val title: String,
    private val fragment: TagReportFragment,
    private val transactionListMode: TransactionListMode.Report,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Predicate building runs on the Default dispatcher, and the fragment transaction
        // afterwards resumes in the caller's context.
        val predicate = withContext(Dispatchers.Default) {
            TransactionListPredicateFactory(
                ManagedObjectContextFactory(DalreTra.getAppComponent().getPluginRepository()),
            ).createPredicate(transactionListMode)
        }

        val newFragment = TagHistoryFragment(predicate, title)
        val transaction = fragment.parentFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fragment_open_enter,
            R.anim.fragment_open_exit,
            R.anim.fragment_close_enter,
            R.anim.fragment_close_exit,
        )
        // Adding instead of replacing keeps the report underneath, and the unnamed back-stack
        // entry lets back remove the history view again.
        transaction.add(R.id.modal_frame, newFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
