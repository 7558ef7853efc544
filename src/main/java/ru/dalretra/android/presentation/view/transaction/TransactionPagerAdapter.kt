package ru.dalretra.android.presentation.view.transaction

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.dalretra.android.presentation.view.tagpicker.TagPickerFragment
import ru.dalretra.mobile.domain.interactor.transaction.TransactionType
import bindings.SyncTask as FinalSyncOptionsDialog

/**
 * Pages come from a FragmentStateAdapter, so fragments are recreated through createFragment after
 * a state restore.
 */
class TransactionPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val pages: List<TransactionType>,
    private val transactionId: String
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * One page per entry in pages, so position indexes pages directly. INCOME and OUTCOME both get
     * a tag picker for the same transaction and differ only in the outcome flag. TRANSFER
     * gets its own screen.
     */
    override fun createFragment(position: Int): Fragment {
        return when (pages[position]) {
            TransactionType.INCOME -> TagPickerFragment.newInstanceForTransactions(arrayOf(transactionId), showTitle = false, transactionTypeOutcome = false)
            TransactionType.OUTCOME -> TagPickerFragment.newInstanceForTransactions(arrayOf(transactionId), showTitle = false, transactionTypeOutcome = true)
            TransactionType.TRANSFER -> FinalSyncOptionsDialog.newInstance(transactionId)
        }
    }

}
