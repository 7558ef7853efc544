/*
 * Holds the smart budget widget card: it injects its presenter, inflates the widget binding into a
 * container inside the parent card, and renders whatever the presenter delivers through
 * showBudget. onShow and reload ask the presenter to refresh, while the loading and error
 * callbacks do nothing. showBudget picks a month ring or a pie chart by period type and masks sums
 * to zero for states without free money. It also fills the title, sum and status texts, toggles
 * the categories and placeholder sections, and installs a new row adapter on the categories list.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.text.format.DateUtils
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import amount.Amount
import app.binding2.SmartBudgetWidgetBinding
import inject.PresenterProvider
import app.ui.graphics.formatSpannedAmount
import app.viewholder.BaseViewHolder
import java.util.Calendar
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.SmartBudgetWidgetComponent
import ru.dalretra.android.presentation.view.smartbudget.blocks.MonthSummaryChartRenderer
import ru.dalretra.android.presentation.view.smartbudget.blocks.PieChartRenderer
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetVO
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.presentation.presenter.smartbudget.widget.SmartBudgetWidgetPresenter2
import ru.dalretra.mobile.presentation.presenter.smartbudget.widget.SmartBudgetWidgetView

class SmartBudgetView2(parentCard: ViewGroup, containerId: Int) : BaseViewHolder(parentCard), SmartBudgetWidgetView {
    @Inject
    lateinit var presenterProvider: PresenterProvider<SmartBudgetWidgetPresenter2>
    /**
     * Assigned in init after injection and never replaced.
     */
    private var presenter: SmartBudgetWidgetPresenter2
    /**
     * Inflated once in init. The binding getter uses !!, so any access before inflation throws.
     */
    private var _binding: SmartBudgetWidgetBinding? = null
    private val binding: SmartBudgetWidgetBinding
        get() = _binding!!

    init {
        // The card's context must be a LifecycleOwner, or the cast throws. Its lifecycleScope is
        // handed to the injected component.
        val scope = (parentCard.context as LifecycleOwner).lifecycleScope
        // Injection must run before the next line, because presenterProvider is lateinit.
        DalreTra.getAppComponent().createForecastScreen(SmartBudgetWidgetComponent(this, scope)).inject(this)
        presenter = presenterProvider.get() as SmartBudgetWidgetPresenter2
        val parent = parentCard.findViewById<ViewGroup>(containerId)
        // Inflated without attaching and then added to the container explicitly on the next line.
        _binding = SmartBudgetWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        parent.addView(binding.root)
        // Tapping the card opens SmartBudgetActivity with the DETAIL_WIDGET action.
        itemView.setOnClickListener {
            itemView.context.startActivity(SmartBudgetActivity.createIntent(itemView.context, SmartBudgetActivity.Action.DETAIL_WIDGET))
        }

        // The layout manager is set once here, and showBudget replaces only the adapter.
        binding.listCategories.layoutManager = LinearLayoutManager(itemView.context)
    }

    override fun showLoading() {}

    /**
     * The widget is refreshed every time the holder is shown.
     */
    override fun onShow() {
        super.onShow()
        presenter.onRefresh()
    }

    override fun showError() {}

    /**
     * Sum for the big number. FREE_MONEY, SPENT_TOO_MUCH and NO_FREE_MONEY_OVER keep their amount,
     * while PLANNED_OUT and NO_FREE_MONEY_ZERO keep the instrument with a zero sum.
     */
    private fun formatSumForState(state: SmartBudgetWidgetVO.State, sum: Amount<*>): Amount<*> {
        return when (state) {
            SmartBudgetWidgetVO.State.FREE_MONEY,
            SmartBudgetWidgetVO.State.SPENT_TOO_MUCH,
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER -> {
                sum
            }
            SmartBudgetWidgetVO.State.PLANNED_OUT,
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO -> {
                sum.copy(sum = Decimal.ZERO)
            }
        }
    }

    /**
     * The amount goes through formatSumForState first, is printed without a sign, and its main
     * part is styled as a large screen header.
     */
    private fun buildSumText(state: SmartBudgetWidgetVO.State, amount: Amount<*>): CharSequence {
        return formatSumForState(state, amount).formatSpannedAmount(
                balance = Decimal(1),
                sign = SignDisplay.NEVER,
                mainPartSpans = listOf(TextAppearanceSpan(itemView.context, R.style.BlueTheme_Text_ScreenHeaderLarge))
        )
    }

    /**
     * Differs from formatSumForState only in NO_FREE_MONEY_OVER, which is zeroed here. In that
     * state a free amount of 300 still shows as 300 in the text, but the chart receives 0.
     */
    private fun formatSumForChart(state: SmartBudgetWidgetVO.State, sum: Amount<*>): Amount<*> {
        return when (state) {
            SmartBudgetWidgetVO.State.FREE_MONEY,
            SmartBudgetWidgetVO.State.SPENT_TOO_MUCH -> {
                sum
            }
            SmartBudgetWidgetVO.State.PLANNED_OUT,
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER,
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO -> {
                sum.copy(sum = Decimal.ZERO)
            }
        }
    }

    /**
     * For FREE_MONEY and SPENT_TOO_MUCH the amount goes into the out-of or over string, followed
     * by the lowercased period word. The other states use fixed strings without the amount.
     */
    private fun buildStatusText(state: SmartBudgetWidgetVO.State, period: SmartBudgetPeriod, amount: Amount<*>): CharSequence {
        val r = itemView.resources
        val periodStr = if (period == SmartBudgetPeriod.MONTH) {
            r.getString(R.string.smartBudgetSettings_freeForTodayNotificationTypeMonth).lowercase()
        } else {
            r.getString(R.string.smartBudgetSettings_freeForTodayNotificationTypeDay).lowercase()
        }

        return when (state) {
            SmartBudgetWidgetVO.State.FREE_MONEY -> {
                "${r.getString(R.string.smartBudgetDetails_outOf, amount.format(locale = ZenUtils.getPlatformLocale()))} $periodStr"
            }
            SmartBudgetWidgetVO.State.SPENT_TOO_MUCH -> {
                "${r.getString(R.string.smartBudgetDetails_over, amount.format(locale = ZenUtils.getPlatformLocale()))} $periodStr"
            }
            SmartBudgetWidgetVO.State.PLANNED_OUT -> {
                r.getString(R.string.smartBudget_titleNoFreeMoney).lowercase()
            }
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER -> {
                r.getString(R.string.smartBudgetWidget_notEnoughSum)
            }
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO -> {
                r.getString(R.string.smartBudgetWidget_notEnough)
            }
        }
    }

    /**
     * Only the FREE_MONEY title for a monthly period includes a date, formatted as day and month
     * with no year.
     */
    private fun buildTitleText(state: SmartBudgetWidgetVO.State, period: SmartBudgetPeriod, date: PlatformDate): CharSequence {
        val r = itemView.resources
        val context = itemView.context
        return when (state) {
            SmartBudgetWidgetVO.State.FREE_MONEY -> {
                if (period == SmartBudgetPeriod.MONTH) {
                    r.getString(R.string.smartBudgetWidget_titleMonth, DateUtils.formatDateTime(context, date.timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR))
                } else {
                    r.getString(R.string.smartBudgetWidget_titleDay)
                }
            }
            SmartBudgetWidgetVO.State.SPENT_TOO_MUCH -> {
                r.getString(R.string.smartBudget_titleSpentTooMuch)
            }
            SmartBudgetWidgetVO.State.PLANNED_OUT -> {
                r.getString(R.string.smartBudget_titlePlannedOut)
            }
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER,
            SmartBudgetWidgetVO.State.NO_FREE_MONEY_ZERO -> {
                r.getString(R.string.smartBudget_titleNoFreeMoney)
            }
        }
    }

    override fun showBudget(budget: SmartBudgetWidgetVO, animate: Boolean) {
        // The date passed is the day before nextPeriodStart. If the next period starts on June 1,
        // the title uses May 31.
        binding.tvTitle.text = buildTitleText(budget.state, budget.periodType, DateUtils2.shiftDays(budget.nextPeriodStart, -1))

        // Monthly budgets use the month ring, which also needs day counts. Every other period uses
        // the plain pie chart with only total and value.
        if (budget.periodType == SmartBudgetPeriod.MONTH) {
            val total = formatSumForChart(budget.state, budget.totalFree)
            val budgetSum = formatSumForState(budget.state, budget.free)
            // daysLeft is computed from nextPeriodStart and tomorrow's date. dayOfMonth comes from
            // the device calendar, not from the budget.
            val data = MonthSummaryChartRenderer.Data(
                    total = total,
                    value = budgetSum,
                    daysInMonth = budget.period.lengthInDays,
                    daysLeft = DateUtils2.daysBetween(budget.nextPeriodStart, DateUtils2.shiftDays(PlatformDate(), 1)),
                    dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            // A new renderer is built on every showBudget, with animation off whatever the animate
            // flag says.
            MonthSummaryChartRenderer(binding.chart, data).apply {
                innerRadius = ZenUtils.dpToPx(22f)
                outerRadius = ZenUtils.dpToPx(26f)
                setRingWidth(ZenUtils.dpToPx(4f).toFloat())
                setVisible(false)
                setShowDashes(false)
                setShowDayNumber(false)
                startAnimation(false)
            }
        } else {
            val total = formatSumForChart(budget.state, budget.totalFree)
            val budgetSum = formatSumForState(budget.state, budget.free)
            val data = PieChartRenderer.Data(
                    total = total,
                    value = budgetSum
            )
            PieChartRenderer(binding.chart, data).apply {
                innerRadius = ZenUtils.dpToPx(22f)
                outerRadius = ZenUtils.dpToPx(26f)
                setVisible(false)
                startAnimation(false)
            }
        }

        // Because of formatSumForState, PLANNED_OUT and NO_FREE_MONEY_ZERO show zero here.
        binding.tvFree.text = buildSumText(budget.state, budget.free)


        // The status line uses totalFree as is, without the state masking applied to the chart.
        binding.tvTotalFree.text = buildStatusText(budget.state, budget.periodType, budget.totalFree)

        // Only NO_FREE_MONEY_OVER turns the status red; every other state resets it to the
        // secondary colour, which matters when the holder is shown again.
        if (budget.state == SmartBudgetWidgetVO.State.NO_FREE_MONEY_OVER) {
            binding.tvTotalFree.setTextColor(ContextCompat.getColor(itemView.context, R.color.brand_red))
        } else {
            binding.tvTotalFree.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_secondary))
        }

        // OK hides the categories and shows the placeholder. OK_EXCEPT and BAD show the categories
        // with different "more" texts, pluralised by moreRowsCount.
        when (budget.categoriesState) {
            SmartBudgetWidgetVO.CategoriesState.OK -> {
                binding.viewCategories.visibility = View.GONE
                binding.viewPlaceholder.visibility = View.VISIBLE
            }
            SmartBudgetWidgetVO.CategoriesState.OK_EXCEPT -> {
                binding.viewPlaceholder.visibility = View.GONE
                binding.viewCategories.visibility = View.VISIBLE
                binding.tvMoreText.text = itemView.resources.getString(R.string.smartBudgetWidget_moreOkCountText, itemView.resources.getQuantityString(R.plurals.categories, budget.moreRowsCount))
            }
            SmartBudgetWidgetVO.CategoriesState.BAD -> {
                binding.viewPlaceholder.visibility = View.GONE
                binding.viewCategories.visibility = View.VISIBLE
                binding.tvMoreText.text = itemView.resources.getString(R.string.smartBudgetWidget_moreCountText, itemView.resources.getQuantityString(R.plurals.categories, budget.moreRowsCount))
            }
        }

        val rows = budget.rows
        // Both bounds go to WidgetRowAdapter. The first is the period length in days, and the
        // second is computed from tomorrow and the period start.
        val chartMinValue = budget.period.lengthInDays
        val chartMaxValue = DateUtils2.daysBetween(DateUtils2.shiftDays(PlatformDate(), 1), budget.period.startDate)
        // The animate flag reaches only the row adapter, not the charts.
        binding.listCategories.adapter = WidgetRowAdapter(rows, chartMinValue, chartMaxValue, animateOnScroll = animate)
        // suppressLayout(true) blocks layout and scroll requests, so the list stays fixed inside
        // the card.
        binding.listCategories.suppressLayout(true)

        if (budget.moreRowsCount > 0) {
            binding.viewMore.visibility = View.VISIBLE
            // The leading U+200E left-to-right mark keeps the plus sign before the number in
            // right-to-left layouts.
            binding.tvMoreCount.text = "\u200E+${budget.moreRowsCount}"
        } else {
            binding.viewMore.visibility = View.GONE
        }
    }

    /**
     * Public entry point for refreshing outside onShow; it makes the same presenter call.
     */
    fun reload() {
        presenter.onRefresh()
    }

    companion object
}
