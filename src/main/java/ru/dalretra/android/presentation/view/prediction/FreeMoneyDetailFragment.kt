/*
 * Shows the full-screen free-money breakdown. The presenter pushes a PredictionList into
 * showPredictionList, which fills the header, the balance, income, outcome and limit rows, and the
 * payment list, and builds a highlighted sentence about variable payments. The presenter is
 * created and injected in the constructor, attached on every resume and detached when the view is
 * destroyed. showLoading and hideLoading cross-fade three content blocks with shimmer
 * placeholders. They keep one animator per block so that each new fade cancels the one still
 * running. The toolbar menu opens widget settings or chat, and a button shares the presenter's
 * title as plain text.
 */
package ru.dalretra.android.presentation.view.prediction

import android.animation.AnimatorSet
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

import amount.Amount
import app.binding2.FragmentFreeMoneyDetailsBinding
import app.ui.graphics.formatSpannedAmount
import prediction.FreeMoneyNotificationState
import prediction.PredictionList
import prediction.ScoredPayment
import inject.PresenterProvider
import app.subscribelock.SubscribeLockFragment

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PredictionModule2
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionDetailsView
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionPresenter

class FreeMoneyDetailFragment : BaseZenFragment(), PredictionDetailsView {

    @Inject
    lateinit var presenterProvider: PresenterProvider<PredictionPresenter>
    /**
     * Assigned once in init from presenterProvider, so it is fixed for the fragment's whole life.
     */
    private val presenter: PredictionPresenter

    private var binding: FragmentFreeMoneyDetailsBinding? = null
    /**
     * Non-null shortcut to binding. It throws if used before onCreateView or after onDestroyView,
     * so every view callback from the presenter must arrive while the view exists.
     */
    private val getBinding: FragmentFreeMoneyDetailsBinding
        inline get() = binding!!

    /**
     * Created in onViewCreated. showPredictionList uses it, so predictions cannot be shown before
     * the view has been created.
     */
    lateinit var adapter: PredictionAdapter
    /**
     * Kept so that the next showLoading or hideLoading can cancel a cross-fade that is still
     * running on the same block before starting the reverse fade.
     */
    private var summaryAnimator: AnimatorSet? = null
    private var formulaAnimator: AnimatorSet? = null
    private var detailsAnimator: AnimatorSet? = null

    /**
     * Injection runs in the constructor so that presenterProvider is set before the presenter is
     * read below. Reading it first would throw for an uninitialized lateinit.
     */
    init {
        DalreTra.getAppComponent()
            .createReportScreen(PredictionModule2(lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get().apply { detachView(this@FreeMoneyDetailFragment) }
    }

    override fun onResume() {
        super.onResume()
        // Attaches on every resume. Detaching happens only in onDestroyView.
        presenter.attachView(this)
        SubscribeLockFragment.show(this, false, false, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.free_money, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentFreeMoneyDetailsBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root

    override fun onDestroyView() {
        // Detaches before binding is cleared, because the view callbacks dereference getBinding
        // and would throw once binding is null.
        presenter.detachView(this)
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar becomes the action bar with an up arrow only when the host is an
        // AppCompatActivity. Otherwise it just shows the title.
        getBinding.toolbar.apply {
            setTitle(R.string.free_money_widget_title)
            (activity as? AppCompatActivity)?.let { activity ->
                activity.setSupportActionBar(this)
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
        getBinding.predictionList.layoutManager = LinearLayoutManager(context)
        adapter = PredictionAdapter()
        getBinding.predictionList.adapter = adapter
        // Bottom spacing is given in dp and converted to pixels, so 32 dp stays the same physical
        // size on any screen density.
        getBinding.predictionList.addItemDecoration(SpacingItemDecoration().apply {
            setBottomSpacing(ZenUtils.dpToPx(32f))
        })
        getBinding.sendLogButton.setOnClickListener(::shareClick)
    }

    override fun showPredictionList(prediction: PredictionList) {
        if (getBinding.periodText == null) return
        // The period end is shown as the day and the full month name in the default locale, for
        // example "5 March", inside the header string.
        getBinding.periodText.text =
            getString(R.string.freeMoney_details_headerPeriod, SimpleDateFormat("d MMMM", Locale.getDefault()).format(prediction.periodEnd.toDate()))
        getBinding.freeSumText.text = prediction.freeMoneyAmount.formatSpannedAmount(
            Decimal(1),
            mainPartSpans = listOf(TextAppearanceSpan(context, R.style.BlueTheme_Text_ScreenHeaderLarge))
        )
        getBinding.balanceText.text = prediction.balance.format(Decimal(1), locale = ZenUtils.getPlatformLocale())
        // The income and limit rows are hidden when their amount's sign is zero. The outcome row
        // is always shown.
        if (prediction.predictedIncome.sign == 0) getBinding.incomeLayout.visibility = View.GONE
        else {
            getBinding.incomeLayout.visibility = View.VISIBLE
            getBinding.incomeText.text = prediction.predictedIncome.format(Decimal(1), locale = ZenUtils.getPlatformLocale())
        }
        getBinding.outcomeText.text = prediction.predictedOutcome.format(Decimal(1), locale = ZenUtils.getPlatformLocale())
        if (prediction.limit.sign == 0) getBinding.limitLayout.visibility = View.GONE
        else {
            getBinding.limitLayout.visibility = View.VISIBLE
            getBinding.limitText.text = prediction.limit.format(Decimal(1), locale = ZenUtils.getPlatformLocale())
        }
        adapter.setPredictions(prediction.predictions)
        // An empty list hides the section. This also keeps buildVariablePredictionText from
        // calling first() on an empty list, which would throw.
        if (prediction.variablePredictions.isEmpty()) {
            getBinding.variablePrediction.visibility = View.GONE
            getBinding.variablePredictionHeader.visibility = View.GONE
        } else {
            getBinding.variablePrediction.visibility = View.VISIBLE
            getBinding.variablePredictionHeader.visibility = View.VISIBLE
            getBinding.variablePrediction.text = buildVariablePredictionText(prediction.variablePredictions)
        }
    }

    /**
     * Builds a sentence naming the combined amount of the variable payments and their tags, with
     * the amount and every tag colored as primary text.
     */
    private fun buildVariablePredictionText(list: List<ScoredPayment>): SpannableString {
        // The total is shown as an absolute value in the first payment's currency, so a total of
        // -1500 reads as 1500. The instruments of the other payments are not checked.
        val freeMoney = list.fold<ScoredPayment, Decimal>(Decimal.ZERO) { amount, p -> amount + p.amount.sum }
        val freeMoneyString = Amount(
            sum = freeMoney.abs(),
            instrument = list.first().amount.instrument
        ).format(Decimal(1), locale = ZenUtils.getPlatformLocale())
        val secondaryPredictionList = list.dropLast(1)
        val noTag = ZenUtils.getString(R.string.tag_noCategory)
        // A single payment gives just its tag. For tags A, B and C it gives "A, B" followed by C
        // formatted through plugins_synchronizedAnd. A missing tag becomes the no-category label.
        val restPredictions = if (list.size == 1) list.first().tag ?: noTag
        else "${secondaryPredictionList.joinToString { it.tag ?: noTag }} ${ZenUtils.getFormattedString(R.string.plugins_synchronizedAnd, list.last().tag ?: noTag)}"
        val text = SpannableString(ZenUtils.getFormattedString(R.string.freeMoney_details_variablePayments_text, freeMoneyString, restPredictions))
        val accentColor = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_primary))
        // CharacterStyle.wrap makes a fresh span for each call, because one span object can be
        // attached to a Spannable only once. Reusing accentColor would move the color to the new
        // range instead of adding a second one.
        text.setSpan(
            CharacterStyle.wrap(accentColor),
            text.indexOf(freeMoneyString),
            text.indexOf(freeMoneyString) + freeMoneyString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // indexOf colors the first occurrence of each tag, so a tag that appears twice in the list
        // colors the same range again.
        list.forEach {
            val tag = it.tag ?: noTag
            text.setSpan(CharacterStyle.wrap(accentColor), text.indexOf(tag), text.indexOf(tag) + tag.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    override fun showPredictionDetails(settings: FreeMoneyNotificationState) {
        // No settings in full screen
    }

    /**
     * For each of the summary, formula and details blocks, it cancels that block's running fade,
     * fades the real content out and the shimmer placeholder in, and then starts the shimmer.
     */
    override fun showLoading() {
        if (getBinding.contentSummary == null) return
        summaryAnimator?.cancel()
        summaryAnimator = ViewAnimations.crossFade(
            hide = getBinding.contentSummary,
            appear = getBinding.mockSummary.shimmerView
        ).also { it.start() }
        getBinding.mockSummary.shimmerView.startShimmer()
        formulaAnimator?.cancel()
        formulaAnimator = ViewAnimations.crossFade(
            hide = getBinding.contentFormula,
            appear = getBinding.mockFormula.shimmerView
        ).also { it.start() }
        getBinding.mockFormula.shimmerView.startShimmer()
        detailsAnimator?.cancel()
        detailsAnimator = ViewAnimations.crossFade(
            hide = getBinding.contentDetails,
            appear = getBinding.mockDetails.shimmerView
        ).also { it.start() }
        getBinding.mockDetails.shimmerView.startShimmer()
    }

    override fun hideLoading() {
        // Mirrors showLoading. The shimmer stops first, then the placeholder fades out and the
        // content fades back in.
        if (getBinding.mockSummary.shimmerView == null) return
        getBinding.mockSummary.shimmerView.stopShimmer()
        summaryAnimator?.cancel()
        summaryAnimator = ViewAnimations.crossFade(
            hide = getBinding.mockSummary.shimmerView,
            appear = getBinding.contentSummary
        ).also { it.start() }
        getBinding.mockFormula.shimmerView.stopShimmer()
        formulaAnimator?.cancel()
        formulaAnimator = ViewAnimations.crossFade(
            hide = getBinding.mockFormula.shimmerView,
            appear = getBinding.contentFormula
        ).also { it.start() }
        getBinding.mockDetails.shimmerView.stopShimmer()
        detailsAnimator?.cancel()
        detailsAnimator = ViewAnimations.crossFade(
            hide = getBinding.mockDetails.shimmerView,
            appear = getBinding.contentDetails
        ).also { it.start() }
    }

    companion object {

        fun newInstance(): FreeMoneyDetailFragment {
            return FreeMoneyDetailFragment()
        }
    }

    /**
     * Returns true for every item, including ids not matched below, so the event is always
     * consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            // The extra tells the settings screen to open the free-money widget type.
            R.id.itemSettings -> startActivity(Intent(context, WidgetSettingsActivity::class.java).apply {
                putExtra("EXTRA_WIDGET_TYPE", "WIDGET_TYPE_FREE_MONEY")
            })
            // Opens the chat with a fixed prefilled text.
            R.id.itemInfo -> ChatLauncher.openWithText(
                activity,
                "39"
            )
        }
        return true
    }

    private fun shareClick(view: View) {
        // Sends the presenter's title through ACTION_SEND without wrapping the intent in a
        // chooser.
        startActivity(Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, presenter.getTitle())
            type = "text/plain"
        })
    }
}
