/*
 * Shows one transaction as a pager with a page per transaction type. onCreate injects a presenter
 * provider through the app component, using a TransactionModule bound to this fragment and its
 * lifecycle scope, and builds the tab titles. onViewCreated reads the transaction id argument and
 * asks the presenter to show the title. The showSuggestions callback then installs the pager
 * adapter and sets up the tabs for the offered types. The id must be supplied through newInstance,
 * since both onViewCreated and showSuggestions throw when it is missing.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import javax.inject.Inject
import javax.inject.Provider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.TransactionModule
import ru.dalretra.mobile.domain.interactor.transaction.TransactionType
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionSuggestionsView
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionTitleView

class TransactionDetailsFragmentState : BaseZenFragment(), TransactionSuggestionsView {

    @Inject
    lateinit var presenterProvider: Provider<TransactionTitleView>

    lateinit var presenter: TransactionTitleView
    lateinit var tabTitles: Map<TransactionType, CharSequence>
    private var transactionId: String? = null
    /**
     * This is set only when the host context implements TransactionDetailsView; otherwise it stays
     * null.
     */
    private var listener: TransactionDetailsView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? TransactionDetailsView)?.let {
            listener = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before presenterProvider.get() below, which would otherwise hit
        // an uninitialized lateinit.
        DalreTra.getAppComponent()
                .createProfileScreen(TransactionModule(this, lifecycleScope))
                .inject(this)

        presenter = presenterProvider.get()
        // Only INCOME, OUTCOME and TRANSFER have titles, so any other type in availableTypes would
        // get a null tab text.
        tabTitles = mapOf(
                TransactionType.INCOME to getString(R.string.income),
                TransactionType.OUTCOME to getString(R.string.outcome),
                TransactionType.TRANSFER to getString(R.string.transfer)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transaction_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is read before showTitle is called with it; the !! throws if the fragment was
        // created without the "transactionId" argument.
        transactionId = arguments?.getString("transactionId")
        presenter.showTitle(transactionId!!)
    }

    override fun showSuggestions(availableTypes: List<TransactionType>) {
        // Returns without doing anything if the fragment has no view, for example when the
        // callback arrives after the view is destroyed.
        val viewPager = view?.findViewById<ViewPager2>(R.id.viewPager) ?: return
        viewPager.adapter = TransactionPagerAdapter(childFragmentManager, lifecycle, availableTypes, transactionId!!)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // With zero types the tab strip is left as it is over an empty pager. With one type the
        // strip is hidden. With two or more, tabs are linked to pages, and position i is titled
        // from availableTypes[i].
        when (availableTypes.count()) {
            0 -> {
            }
            1 -> {
                tabLayout.visibility = View.GONE
            }
            else -> {
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    tab.text = tabTitles[availableTypes[position]]
                }.attach()
            }
        }
    }

    companion object Factory {
        /**
         * Stores the id under the same "transactionId" key that onViewCreated reads.
         */
        fun newInstance(transactionId: String) = TransactionDetailsFragmentState().apply {
            arguments = Bundle().apply {
                putString("transactionId", transactionId)
            }
        }
    }
}
