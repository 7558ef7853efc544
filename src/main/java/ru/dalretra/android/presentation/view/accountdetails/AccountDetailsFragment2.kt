/*
 * Shows one account's transactions on the shared timeline screen, embedded in a parent fragment.
 * The factory seeds a state with the given filter. View creation removes the guide and the add
 * button. The toolbars are taken from the parent's view. Switching between the balance and
 * selection toolbars shows or hides the parent's extended toolbar, and a back press first clears
 * an active selection.
 */
package ru.dalretra.android.presentation.view.accountdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import ru.dalretra.android.R
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.fragments.TimelineFragment.TimelineState
import ru.dalretra.android.tableobjects.TransactionFilter

class AccountDetailsFragment2 : TimelineFragment() {

    companion object Factory {
        private const val hiddenVisibility = View.GONE

        fun newInstance(filter: TransactionFilter): AccountDetailsFragment2 {
            // The state is applied before the fragment is attached. Because the applyState
            // override below keeps any state already held, a later, different state does not
            // replace this filter.
            val state = TimelineState().apply {
                this.filter = filter
            }
            return AccountDetailsFragment2().apply {
                applyState(state)
            }
        }
    }

    private var extendedToolbar: View? = null
    private var appBarLayout: AppBarLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A newly created fragment starts with no selection.
        presenter.cancelSelection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is built first, so timelineGuide and plusButton exist. Both are then
        // detached from their parents, so neither appears on this screen.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        (timelineGuide.parent as ViewGroup).removeView(timelineGuide)
        (plusButton.parent as ViewGroup).removeView(plusButton)

        return view
    }

    /**
     * The back press is consumed only when a selection is visible: the selection is cleared and
     * true is returned. Otherwise false lets the host handle back.
     */
    override fun isBackHandled(): Boolean {
        return if (isSelectionVisible()) {
            presenter.cancelSelection()
            true
        } else {
            false
        }
    }

    // An already applied state takes precedence over a different incoming one
    override fun applyState(timelineState: TimelineState?) {
        // With held state A and incoming B unequal to A, A is reapplied. Incoming null with A held
        // also gives A. With nothing held, the incoming value passes through unchanged, even if it
        // is null.
        var newState = timelineState
        val currentState = state
        if (currentState != null) {
            if (timelineState != currentState) {
                newState = currentState
            }
        }
        super.applyState(newState)
    }

    override fun showBalanceToolbar() {
        extendedToolbar?.visibility = View.VISIBLE
        // The app bar collapses at once, without animation, when the balance toolbar appears.
        appBarLayout?.setExpanded(false, false)
        super.showBalanceToolbar()
    }

    override fun showSelectionToolbar() {
        extendedToolbar?.visibility = hiddenVisibility
        super.showSelectionToolbar()
    }

    override fun initBalanceToolbar(view: View?) {
        //Игнорируем
    }


    // Toolbars live in the parent fragment's view
    override fun initSelectionToolbar(view: View?) {
        // If parentFragment or its view is null, all four fields become null, and the later
        // toolbar calls do nothing.
        super.initSelectionToolbar(parentFragment?.view)
        selectionToolbarView = parentFragment?.view?.findViewById(R.id.selectionToolbar)
        balanceToolbarView = parentFragment?.view?.findViewById(R.id.toolbar)
        appBarLayout = parentFragment?.view?.findViewById(R.id.actionBar)
        extendedToolbar = parentFragment?.view?.findViewById(R.id.toolbarExtended)
    }


    override fun initQuickFilters(view: View) {
        // The collapsing bar comes from this fragment's own view. It is kept as appBar and set to
        // GONE, so no quick filters are shown.
        view.findViewById<AppBarLayout>(R.id.toolbarCollapsing).let {
            appBar = it
            it.visibility = hiddenVisibility
        }
    }
}
