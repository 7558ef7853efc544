/*
 * Shows a swipeable series of monthly money-flow reports and fills each page with data from the
 * presenter. The presenter is injected and fetched in the constructor, before any view exists.
 * Each page the pager adapter attaches is tagged with its position, and the presenter is asked for
 * that period. When showMoneyFlow later gets data, it turns the data's period back into a page
 * number relative to the current month and looks up the view carrying that tag. The companion also
 * exposes fixed title resources for income and outcome flow types.
 */
package ru.dalretra.android.presentation.view.moneyflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import inject.PresenterProvider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.adapters.CyclicPagerAdapter
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.MoneyFlowSubcomponent
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowActions
import ru.dalretra.mobile.presentation.presenter.moneyflow.MoneyFlowView
import app.binding2.MoneyFlowDetailsBinding
import ru.dalretra.android.presentation.view.moneyflow.MoneyFlowView as MoneyFlowReportView

/**
 * Фрагмент подробного отчета движения средств
 */
class MoneyFlowDetailFragment : BaseZenFragment(), MoneyFlowView {

    private var _binding: MoneyFlowDetailsBinding? = null
    lateinit var presenterProvider: PresenterProvider<MoneyFlowActions>
    lateinit var reportPreferences: ReportPreferences
    val presenter: MoneyFlowActions
    private var currentPage: Int = 0

    /**
     * Injection runs at construction, so presenterProvider is set before presenter reads it on the
     * next line; the first category request sends currentPage, which is still 0 here.
     */
    init {
        DalreTra.getAppComponent().createTagScreen(MoneyFlowSubcomponent(this, lifecycleScope)).inject(this)
        presenter = this.presenterProvider.get() as MoneyFlowActions
        presenter.onCategorySelected(currentPage)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: MoneyFlowDetailsBinding
        get() = _binding!!

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Rebuilds the current month with the user's start day and counts period units from it to the
     * data's period. The result has to equal a position tag set in attachPage. If the view is gone
     * or no attached page has that tag, the data is dropped.
     */
    override fun showMoneyFlow(data: MoneyFlowData) {
        val now = MonthPeriod(
            date = PlatformDate(),
            day = reportPreferences.monthStartDay
        )
        val page = data.period.unitsSince(now)
        _binding?.reportPager?.findViewWithTag<MoneyFlowReportView>("$page")?.apply {
            setData(data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MoneyFlowDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /**
     * Returns true for every item, so any selection counts as handled; only home leads to back
     * navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setTitle(R.string.moneyFlow_title)
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val reportPager = binding.reportPager
        val pagerAdapter = CyclicPagerAdapter()
        pagerAdapter.setPageCallbacks(MoneyFlowReportAdapterDelegate())
        // The adapter gets its callbacks and start page before the pager receives it, and the
        // current item is set only after the adapter is in place.
        pagerAdapter.selectPage(currentPage)
        pagerAdapter.setViewPager(binding.reportPager)
        reportPager.adapter = pagerAdapter
        binding?.reportPager?.currentItem = 1
    }

    inner class MoneyFlowReportAdapterDelegate : CyclicPagerAdapter.PageCallbacks {

        /**
         * The tag string must match the "$page" lookup in showMoneyFlow; each attach sends a new
         * data request for that position.
         */
        override fun attachPage(parent: ViewPager, view: View, position: Int) {
            view.tag = "$position"
            presenter.onPeriodSelected(position)
        }

        override fun movePage(parent: ViewPager, position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Do nothing
        }

        /**
         * Only records the settled position; data requests come from attachPage.
         */
        override fun settlePage(parent: ViewPager, position: Int) {
            if (currentPage == position) {
                return
            }
            currentPage = position
        }

        override fun newPage(parent: ViewPager): View {
            return MoneyFlowReportView(parent.context).apply {
                // Jumps without animation to targetPage + 1, the same one-item offset as the
                // initial currentItem of 1.
                setNavigationListener { targetPage ->
                    binding?.reportPager?.setCurrentItem(targetPage + 1, false)
                }
            }
        }
    }

    companion object {

        /**
         * DIFF is in both maps with different strings, so its title depends on which map the
         * caller reads.
         */
        private val incomeTitles =
            mapOf(
                MoneyFlowData.FlowType.INCOMES to R.string.moneyFlow_incomeCommon,
                MoneyFlowData.FlowType.INCOME_TRANSFERS to R.string.moneyFlow_incomeTransfer,
                MoneyFlowData.FlowType.LOANS to R.string.moneyFlow_incomeLoan,
                MoneyFlowData.FlowType.DIFF to R.string.moneyFlow_incomeDiff
            )

        private val outcomeTitles =
            mapOf(
                MoneyFlowData.FlowType.EXPENSES to R.string.moneyFlow_outcomeCommon,
                MoneyFlowData.FlowType.LOAN_PAYMENTS to R.string.moneyFlow_outcomeLoanPayment,
                MoneyFlowData.FlowType.DEBTS to R.string.moneyFlow_outcomeDebt,
                MoneyFlowData.FlowType.DEPOSITS to R.string.moneyFlow_outcomeDeposit,
                MoneyFlowData.FlowType.OUTCOME_TRANSFERS to R.string.moneyFlow_outcomeTransfer,
                MoneyFlowData.FlowType.DIFF to R.string.moneyFlow_outcomeDiff
            )

        fun getIncomeTitles(): Map<MoneyFlowData.FlowType, Int> {
            return incomeTitles
        }

        fun getOutcomeTitles(): Map<MoneyFlowData.FlowType, Int> {
            return outcomeTitles
        }

        fun create(): MoneyFlowDetailFragment = MoneyFlowDetailFragment()
    }
}
