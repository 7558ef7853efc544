/*
 * Shows the details screen for one transaction. The fragment reads a transaction id from its
 * arguments and passes it to a presenter built for this instance. The presenter then calls back
 * through the TransactionView methods, which fill the header, details, receipt, QR and trend chart
 * sections of a view-binding layout. Button taps either go to the presenter or start the edit,
 * copy, refund, split, receipt or QR-scan screens directly. The binding exists only between
 * onCreateView and onDestroyView, and host3 is set in onAttach only when the attaching context
 * implements TransactionDetailsView.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.TransactionDetailsBinding
import java.util.Date
import plugins.AnalyticsTracker
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.TransactionDetailsComponent
import ru.dalretra.android.presentation.view.charts.BarChartItem
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserRequest
import ru.dalretra.android.viper.modules.receipt.ReceiptRoute
import ru.dalretra.mobile.data.dto.Receipt.Item as ReceiptItem
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.trendchart.TrendChart
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionPresenter
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionView
import app.subscribelock.SubscribeLockFragment

class TransactionDetailsFragment : BaseZenFragment(), TransactionView {
    /**
     * presenterProvider and analytics are lateinit and are filled by inject() in onCreate, so
     * reading them before that throws.
     */
    lateinit var presenterProvider: javax.inject.Provider<TransactionPresenter>
    lateinit var presenter: TransactionPresenter
    lateinit var analytics: AnalyticsTracker
    /**
     * Holds the last type passed to showTransactionType and stays null until then, in which case
     * trackAction reports the string "null" as op_type.
     */
    private var moneyType: MoneyObject.Type? = null

    /**
     * Stays null when the attaching context does not implement TransactionDetailsView, and then
     * every host3 call below does nothing.
     */
    internal var host3: TransactionDetailsView? = null
    /**
     * The comment editor of the current details view. Back handling reads it, and taps elsewhere
     * on the screen collapse it.
     */
    private var commentView: CommentView? = null
    private var binding: TransactionDetailsBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TransactionDetailsView) {
            host3 = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before presenterProvider.get() on the next line. The component is
        // given this fragment as the view and its lifecycleScope.
        DalreTra.getAppComponent().createTransferScreen(TransactionDetailsComponent(this, lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TransactionDetailsBinding.inflate(inflater, container, false)
        // The id is required, so a fragment created without a "transactionId" argument (that is,
        // not through newInstance) fails here with a NullPointerException.
        val id = arguments?.getString("transactionId")!!
        presenter.onTitleChanged(id)
        setupClickListeners(requireBinding().root, id)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no views after they are destroyed. Callbacks that arrive
        // later check view == null and return, because requireBinding would throw.
        binding = null
        super.onDestroyView()
    }

    /**
     * Builds a new, unsaved Transaction from the stored one. It copies the amounts, accounts,
     * comment, payee, merchant and tags but sets the date to now, then opens it in EditActivity
     * with request code 7500.
     */
    private fun copyTransaction(transaction: String) {
        trackAction("copy")
        val srcTransaction = Transaction(transaction)
        val dstTransaction = Transaction()
        dstTransaction.income = srcTransaction.income
        dstTransaction.incomeAccount = srcTransaction.incomeAccount
        dstTransaction.outcome = srcTransaction.outcome
        dstTransaction.outcomeAccount = srcTransaction.outcomeAccount
        dstTransaction.date = Date()
        dstTransaction.comment = srcTransaction.comment
        dstTransaction.payee = srcTransaction.payee
        dstTransaction.merchant = srcTransaction.merchant
        dstTransaction.tags = srcTransaction.tags
        activity?.let {
            it.startActivityForResult(
                EditActivity.createIntentForTable(
                    it,
                    dstTransaction,
                    Transaction::class.java
                ),
                7500
            )
        }
        // The host is closed straight after the editor is launched, without waiting for its
        // result.
        host3?.close()
    }

    private fun deleteTransaction() {
        trackAction("delete")
        // The delete and the host close run only from stop() of the Lifecycle2 passed to the
        // dialog; start() is empty.
        ZenUtils.showConfirmDialog(
            0,
            R.string.transaction_delete,
            object : Lifecycle2 {
                override fun start() {
                }

                override fun stop() {
                    presenter.onDelete()
                    host3?.close()
                }
            }
        )
    }

    override fun isBackHandled(): Boolean {
        // Back is consumed only when a comment editor exists and cancelEditing() returns true. A
        // false result becomes null, so the elvis operator falls through to the base handling.
        return commentView?.let {
            if (it.cancelEditing()) true else null
        } ?: super.isBackHandled()
    }

    override fun onStart() {
        super.onStart()
        // onRetry runs on every start and, below, on every change back to not hidden, so the
        // presenter is asked again each time the screen returns.
        presenter.onRetry()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            presenter.onRetry()
        }
    }

    /**
     * The transaction argument is ignored; the only effect is asking the host to show progress.
     */
    override fun showTitle(transaction: String) {
        host3?.showProgress()
    }

    override fun showLoading() {
        host3?.close()
    }

    /**
     * Puts the receipt block into its loading state: the container and spinner become visible, and
     * the list and placeholder are hidden. showSaveSuccess later hides only the spinner.
     */
    override fun close() {
        if (view == null) return
        requireBinding().viewReceipt.visibility = View.VISIBLE
        requireBinding().listReceipt.visibility = View.GONE
        requireBinding().tvReceiptPlaceholder.visibility = View.GONE
        requireBinding().progressReceipt.visibility = View.VISIBLE
    }

    override fun showSaveSuccess() {
        if (view == null) return
        requireBinding().progressReceipt.visibility = View.GONE
    }

    /**
     * A null list hides the whole receipt block. An empty list shows the placeholder. Otherwise
     * only ReceiptItem elements reach the adapter, so a list of three with one String gives two
     * rows. Both non-null cases hide the scan button and expand the block with an animation.
     */
    override fun showTags(tags: List<*>?) {
        if (view == null) return
        if (tags != null) {
            if (tags.isEmpty()) {
                requireBinding().tvReceiptPlaceholder.visibility = View.VISIBLE
                requireBinding().listReceipt.visibility = View.GONE
            } else {
                requireBinding().listReceipt.layoutManager = LinearLayoutManager(context)
                requireBinding().listReceipt.adapter = ReceiptRowAdapter(tags.filterIsInstance<ReceiptItem>())
                requireBinding().listReceipt.visibility = View.VISIBLE
                requireBinding().tvReceiptPlaceholder.visibility = View.GONE
            }
            requireBinding().btnScanQr.visibility = View.GONE
            ViewAnimations.expand(requireBinding().viewReceipt)
        } else {
            requireBinding().viewReceipt.visibility = View.GONE
        }
    }

    override fun showTransactionType(transactionDetails: TransactionDetails) {
        if (view == null) return
        this.moneyType = transactionDetails.type
        // Both when blocks are used as expressions, so each must cover every MoneyObject.Type
        // value. Each type family gets a matching header and details pair.
        val header =
            when (transactionDetails.type) {
                MoneyObject.Type.TRANSFER -> {
                    TransferSummaryView(
                        requireBinding().viewHeader,
                        transactionDetails
                    )
                }
                MoneyObject.Type.INCOME, MoneyObject.Type.OUTCOME -> {
                    TransactionDetailsHeaderView(
                        requireBinding().viewHeader,
                        transactionDetails
                    )
                }
                MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> {
                    DebtHeaderView(
                        requireBinding().viewHeader,
                        transactionDetails
                    )
                }
            }
        // Each details view exposes its comment editor, which may be null. Edits are forwarded to
        // presenter.onCommentChanged.
        commentView =
            when (transactionDetails.type) {
                MoneyObject.Type.TRANSFER -> {
                    TransferDetailsView(
                        requireBinding().viewDetails,
                        transactionDetails
                    ).commentView
                }
                MoneyObject.Type.INCOME, MoneyObject.Type.OUTCOME -> {
                    IncomeDetailsView(
                        requireBinding().viewDetails,
                        transactionDetails
                    ).commentView
                }
                MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> {
                    DebtDetailsView(
                        requireBinding().viewDetails,
                        transactionDetails
                    ).commentView
                }
            }.also { commentView ->
                commentView?.onCommentChangeListener = {
                    presenter.onCommentChanged(it)
                }
            }
        // Only the income/outcome header reacts to taps: it calls presenter.onSwap and collapses
        // the comment editor.
        if (header is TransactionDetailsHeaderView) {
            header.setOnClickListener {
                trackAction("cat_change")
                presenter.onSwap()
                commentView?.collapseEditor()
            }
        }
        // The QR row appears only when mayHaveReceipt is set. Its scan button is shown only while
        // qrCode is null or empty.
        if (transactionDetails.mayHaveReceipt) {
            requireBinding().viewQr.visibility = View.VISIBLE
            if (transactionDetails.qrCode.isNullOrEmpty()) {
                requireBinding().btnScanQr.visibility = View.VISIBLE
            } else {
                requireBinding().btnScanQr.visibility = View.GONE
            }
        } else {
            requireBinding().viewQr.visibility = View.GONE
        }
        if (transactionDetails.canBeDivided)
            requireBinding().btnSplit.visibility = View.VISIBLE
        else
            requireBinding().btnSplit.visibility = View.GONE
        // The return button appears only for DEBT and LOAN. Its listener captures this
        // transactionDetails, and a later bind replaces it.
        when (transactionDetails.type) {
            MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> {
                requireBinding().btnReturn.visibility = View.VISIBLE
                requireBinding().btnReturn.setOnClickListener {
                    startRefund(transactionDetails)
                }
            }
            else -> {
                requireBinding().btnReturn.visibility = View.GONE
            }
        }
        // The content stays hidden until the first showTransactionType. Tapping the surrounding
        // container collapses the comment editor.
        requireBinding().viewContent.visibility = View.VISIBLE
        requireBinding().viewContentContainer.setOnClickListener {
            commentView?.collapseEditor()
        }
    }

    /**
     * Does nothing when the fragment has no context. The receipt screen's callback turns each
     * returned item into an id-to-Decimal(sum) pair for presenter.onTagsChanged and then closes
     * the host.
     */
    override fun showAmount(qrCode: String, tagId: String?) {
        context?.let {
            val route = ReceiptRoute(
                qrCode,
                null,
                true,
                tagId?.let { Tag.findById(it) },
                null
            ) { _, items ->
                presenter.onTagsChanged(items.map { it.id to Decimal(it.sum) })
                host3?.close()
            }
            it.startActivity(route.toIntent(it))
        }
    }

    override fun showAccount(transactionId: String) {
        // Loads the transaction by id and opens it in EditActivity under the same request code,
        // 7500, that copy and refund use.
        trackAction("edit")
        // Any failure to load or open the transaction is logged, and the edit tap does nothing
        // else in that case.
        try {
            val srcTransaction = Transaction(transactionId)
            requireActivity().startActivityForResult(
                EditActivity.createIntentForTable(
                    this.activity,
                    srcTransaction,
                    Transaction::class.java
                ),
                7500
            )
        } catch (e: Exception) {
            Log.e("TransactionDetails", "Failed to open transaction for editing", e)
        }
    }

    override fun showSuggestions(merchant: String, tags: List<*>) {
        // Nothing is rendered if the view or the R.id.composable view is missing. Tags reach the
        // composable as strings through toString().
        view?.findViewById<ComposeView>(R.id.composable)?.setContent {
            ZenTheme(
                content = { TransactionDetailsFragmentShowTagSpreadingSuggestionClosure1x1(this, merchant, tags.map { it.toString() }).invoke() }
            )
        }
    }

    override fun showTrendChart(trendChart: TrendChart?) {
        // A null chart hides the chart block. INCOME charts hide the budget labels. Any other type
        // shows the budget residue and the budgeted amount, and sets up the slider. A null or
        // empty tag selects the "Uncategorized" title strings.
        if (view == null) return
        val binding = requireBinding()
        if (trendChart != null) {
            if (trendChart.type == TrendChart.Type.INCOME) {
                binding.tvChartTitle.text = if (trendChart.tag.isNullOrEmpty()) {
                    getString(
                        R.string.transactionDetails_chartTitleIncomeUncategorized,
                        trendChart.periodLength.toString()
                    )
                } else {
                    getString(
                        R.string.transactionDetails_chartTitleIncome,
                        trendChart.tag,
                        trendChart.periodLength.toString()
                    )
                }
                binding.tvBudgetResidue.visibility = View.GONE
                binding.tvBudgeted.visibility = View.GONE
            } else {
                binding.tvChartTitle.text = if (trendChart.tag.isNullOrEmpty()) {
                    getString(
                        R.string.transactionDetails_chartTitleSpendingUncategorized,
                        trendChart.periodLength.toString()
                    )
                } else {
                    getString(
                        R.string.transactionDetails_chartTitleSpending,
                        trendChart.tag,
                        trendChart.periodLength.toString()
                    )
                }
                binding.tvBudgetResidue.visibility = View.VISIBLE
                binding.tvBudgeted.visibility = View.VISIBLE
                binding.tvBudgetResidue.text =
                    trendChart.budgetResidue.format(locale = ZenUtils.getPlatformLocale())
                binding.tvBudgeted.text = getString(
                    R.string.transactionDetails_barChartBudgetResidueTitle,
                    trendChart.budgeted.format(locale = ZenUtils.getPlatformLocale())
                )
                // Only non-income charts get a slider, which starts at the budgeted sum and
                // reports to a TrendChartListener that holds this fragment.
                binding.barChart.sliderSum = trendChart.budgeted
                binding.barChart.onSliderListener = TrendChartListener(trendChart, this)
            }
            // The percentage is shown as an absolute value, and its sign picks the wording: -12
            // shows 12 with the "less" string, while 0 or 12 show the "more" string.
            binding.tvChartBarLabel.text = getString(
                R.string.transactionDetails_barChartCurrentToMean,
                trendChart.percentToMean.abs(),
                getString(
                    if (trendChart.percentToMean.signum() < 0) {
                        R.string.transactionDetails_barChartLess
                    } else {
                        R.string.transactionDetails_barChartMore
                    }
                )
            )
            with(binding.barChart) {
                // A bar dated on the first of a month is labelled with the month name alone; other
                // days get "day month". The month is 1-based here, so day 15 of month 3 gives "15
                // " followed by getShortMonthName(2).
                data = trendChart.items.map {
                    BarChartItem(
                        it.value,
                        it.total,
                        if (it.month.day == 1) {
                            ZenUtils.getShortMonthName(it.month.month - 1)
                        } else {
                            "${it.month.day} ${ZenUtils.getShortMonthName(it.month.month - 1)}"
                        }
                    )
                }
                // The scale is recomputed after the bar data is replaced.
                resetScale()
            }
            binding.tvChartBarSum.text =
                trendChart.items.last().value.format(locale = ZenUtils.getPlatformLocale())
            binding.viewChart.visibility = View.VISIBLE
        } else {
            binding.viewChart.visibility = View.GONE
        }
    }

    /**
     * A LOAN is returned with the debt direction and a DEBT with the lend direction, for the
     * absolute value of the sum. debtAccount must be non-null or the !! operator throws.
     */
    private fun startRefund(transactionDetails: TransactionDetails) {
        trackAction("refund")
        val event = EditTransactionFragment.EditEvent()
        event.direction =
            if (transactionDetails.type == MoneyObject.Type.LOAN)
                ru.dalretra.android.tableobjects.MoneyObject.Direction.debt
            else
                ru.dalretra.android.tableobjects.MoneyObject.Direction.lend
        event.accountId = transactionDetails.debtAccount!!.id
        event.amount = transactionDetails.sum.sum.value.abs()
        event.flag = false
        activity?.let {
            it.startActivityForResult(
                EditActivity.createIntentForEvent(it, event),
                7500
            )
        }
    }

    /**
     * LOAN is reported as "debt" and the other types as their lowercase names, for example INCOME
     * becomes "income".
     */
    private fun trackAction(action: String) {
        analytics.logEvent(
            "tr.click",
            mapOf(
                "action" to action,
                // Loans are reported under the debt type
                "op_type" to moneyType?.let {
                    if (it == MoneyObject.Type.LOAN) {
                        MoneyObject.Type.DEBT.name.lowercase()
                    } else {
                        it.name.lowercase()
                    }
                }.toString()
            )
        )
    }

    private fun scanQr() {
        trackAction("qr")
        // The scanner opens only when SessionCache.needsSync() is true; otherwise
        // SubscribeLockFragment is shown with an empty callback. Only the read QR code reaches
        // presenter.onAccountChanged, and the receipt argument is ignored. hostContext must be
        // non-null at this point.
        if (SessionCache.needsSync()) {
            val context = hostContext
            QrCodeParserRequest().run {
                forceRefresh = false
                onQrCodeReadCallback = { qrCode, receipt ->
                    presenter.onAccountChanged(qrCode)
                }
                context!!.startActivity(createIntent(context))
            }
        } else {
            SubscribeLockFragment.show(this, true, true) {}
        }
    }

    private fun setupClickListeners(view: View, transaction: String) {
        // The edit button calls presenter.onCancel, the delete-receipt button calls
        // presenter.onTrendClicked, and the split button calls presenter.onSave.
        requireBinding().btnEdit.setOnClickListener { presenter.onCancel() }
        requireBinding().btnDelete.setOnClickListener { deleteTransaction() }
        requireBinding().btnScanQr.setOnClickListener { scanQr() }
        requireBinding().btnDeleteReceipt.setOnClickListener {
            presenter.onTrendClicked()
        }
        requireBinding().btnSplit.setOnClickListener {
            trackAction("split")
            presenter.onSave()
        }
        requireBinding().btnCopy.setOnClickListener { copyTransaction(transaction) }
    }

    override fun showComment(transactionId: String) {
        // Opens a SPLIT edit event for the stored transaction, using the activity first and
        // hostContext second, and does nothing if both are null. Unlike the other editor launches,
        // it is not started for a result.
        val transaction = Transaction(transactionId)
        val event = EditTransactionFragment.EditEvent()
        event.action = EditTransactionFragment.EditEvent.Action.SPLIT
        event.objectTable = transaction
        val context: Context = this.activity ?: hostContext ?: return
        context.startActivity(EditActivity.createIntentForEvent(context, event))
    }

    /**
     * Throws when called outside the onCreateView to onDestroyView window, which is why the view
     * callbacks check view == null first.
     */
    internal fun requireBinding(): TransactionDetailsBinding {
        return binding!!
    }

    companion object {
        /**
         * Stores the id under the "transactionId" key, which onCreateView requires.
         */
        fun newInstance(transactionId: String): TransactionDetailsFragment {
            return TransactionDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("transactionId", transactionId)
                }
            }
        }
    }
}
