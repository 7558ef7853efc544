/*
 * Fragment that shows SMS parsing results in a list and passes user actions to an SmsPresenter
 * held as the MVP output. The presenter pushes state in through showSmsList and setRefreshing,
 * which replace items and the loading flag and refresh the adapter. While loading, the adapter
 * renders these rows plus one trailing progress row, and asks the presenter for more rows near the
 * end of the list. showResult opens a ParsingView dialog wired to the same presenter and keeps it
 * so hideRefresh can dismiss it. Views are lateinit, so the view-facing methods must not run
 * before onCreateView.
 */
package ru.dalretra.android.viper.modules.smslist

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextSwitcher
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import mvp.MvpFragment
import mvp.BasePresenter
import com.pnikosis.materialishprogress.ProgressWheel
import app.inject.DaggerAppComponent
import parsing.ParsingOutput as ParsingViewOutput
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.holders.ProgressListItemViewHolder
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.di.modules.FragmentActivityHolder
import ru.dalretra.android.viper.di.modules.SmsListModule
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingResult
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingStatus
import ru.dalretra.android.viper.modules.smslist.holders.SmsListViewHolder
import app.viewholder.BaseViewHolder2

class SmsListView : MvpFragment<SmsPresenter>(), SmsListView2 {
    /**
     * This is a cast of output on every read, so it fails if output is unset or is not an
     * SmsPresenter.
     */
    private val presenter: SmsPresenter
        get() = output as SmsPresenter

    /**
     * The base class calls this when no output is attached, and injection then supplies it.
     */
    override fun onOutputMissing() = injectDependencies()

    fun injectDependencies() {
        DaggerAppComponent.builder().withAppComponent(
                DalreTra.getAppComponent())
                .withSmsListModule(FragmentActivityHolder(requireActivity()))
                .withSmsModule(SmsListModule())
                .build().apply {
                    injectSmsFragment(this@SmsListView)
                    // This reads presenter, so output must already be set when this line runs, or
                    // the cast fails.
                    injectSmsListView(presenter as BasePresenter)
                }
    }

    private lateinit var smsList: ListView

    private lateinit var loadingView: ProgressWheel

    private lateinit var infoView: View

    private lateinit var parseButton: TextSwitcher
    private lateinit var adapter: BaseAdapter
    /**
     * This is the dialog currently shown by showResult, or null when none is open.
     */
    private var parsingView: ParsingView? = null

    private var items: List<ParsingResult> = listOf()
    /**
     * This starts true, so the first layout already shows the trailing progress row before any
     * data arrives.
     */
    private var loading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(ZenUtils.getString(R.string.screen_smsList))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sms_fragment, container, false)
        parseButton = view.findViewById(R.id.parse_button) as TextSwitcher
        parseButton.run {
            inAnimation = AnimationUtils.loadAnimation(inflater.context,
                    R.anim.fade_in)
            outAnimation = AnimationUtils.loadAnimation(inflater.context,
                    R.anim.fade_out)
            // Picking a period passes its array index to onPageChanged, so the second entry sends
            // 1.
            setOnClickListener {
                AlertDialog.Builder(host)
                        .setItems(R.array.sms_parsingPeriods, DialogInterface.OnClickListener { _, i -> presenter.onPageChanged(i) })
                        .show()
            }
        }

        adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                // For example, 10 items while loading gives 11 rows, the last being the progress
                // row.
                return items.size + if (loading) 1 else 0
            }

            override fun getItem(i: Int): Any {
                // The progress row has no item, so it returns the placeholder 0.
                return if (i < items.size) items[i] else 0
            }

            override fun getItemId(i: Int): Long {
                return if (i < items.size) items[i].sms.lid.toLong() else 0
            }

            override fun getItemViewType(i: Int): Int {
                // Type 0 is an SMS row and type 1 is the progress row; getViewTypeCount must stay
                // 2 to match.
                return if (i < items.size) 0 else 1
            }

            override fun getViewTypeCount(): Int {
                return 2
            }

            override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
                val viewHolder: BaseViewHolder2
                if (getItemViewType(i) == 1) {//progress item
                    viewHolder = BaseViewHolder2.getViewHolder(ProgressListItemViewHolder::class.java, view, viewGroup)
                } else {
                    val smsListViewHolder = BaseViewHolder2.getViewHolder(SmsListViewHolder::class.java, view, viewGroup) as SmsListViewHolder
                    val item = items[i]
                    viewHolder = smsListViewHolder
                    smsListViewHolder.bind(item)
                    // Holders are recycled, so the listener is reassigned on each bind. Only
                    // ACCOUNT_DISABLED results are forwarded.
                    smsListViewHolder.clickListener = { clicked ->
                        if (clicked?.status == ParsingStatus.ACCOUNT_DISABLED) {
                            presenter.onSmsParsed(clicked)
                        }
                    }
                    // load more when close to the end of the list
                    if (i >= count - 5) {
                        presenter.onRefresh()
                    }
                }
                // The separator is hidden only on the last row, which is the progress row while
                // loading.
                viewHolder.separatorView.visibility = if (i == count - 1) View.GONE else View.VISIBLE
                return viewHolder.view
            }
        }
        smsList = view.findViewById(R.id.list_view) as ListView
        smsList.adapter = adapter
        // Only SMS rows react to taps. The listed statuses are ignored and any other status opens
        // the SMS through onSmsSelected.
        smsList.setOnItemClickListener { adapterView, _, i, _ ->
            if (adapterView.adapter.getItemViewType(i) == 0) {
                val item = items[i]
                when (item.status) {
                    ParsingStatus.TRANSACTION_FOUND, ParsingStatus.ACCOUNT_DISABLED, ParsingStatus.INFO_SMS -> Unit
                    else -> presenter.onSmsSelected(item.sms)
                }
            }
        }
        loadingView = view.findViewById(R.id.loadingView) as ProgressWheel
        infoView = view.findViewById(R.id.info_label)
        return view
    }

    override fun onBack() {
        // The SMS permission request reports failure by calling onStart and a result by calling
        // onStop.
        host.permissionsDelegate.requestInternal(Permission.PERMISSION_SMS, true, true, object : QueuedCallback() {
            override fun onError(throwable: Throwable) {
                presenter.onStart()
            }

            override fun onResult(vararg arguments: Any) {
                presenter.onStop()
            }
        })
    }

    override fun showSmsList(items: List<ParsingResult>) {
        // The new list replaces the old one entirely; the adapter reads this field on each call.
        this.items = items
        adapter.notifyDataSetChanged()
    }

    override fun showDialog() {
        smsList.visibility = View.GONE
        infoView.visibility = View.VISIBLE
    }

    override fun showEmptyState() {
        smsList.visibility = View.VISIBLE
        infoView.visibility = View.GONE
    }

    override fun showMessage(text: String) {
        parseButton.setText(text)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // This skips a redundant notify when the state is unchanged.
        if (loading == refreshing) {
            return
        }
        loading = refreshing
        adapter.notifyDataSetChanged()
        // The progress wheel is hidden only when refreshing stops; turning refreshing on does not
        // show it here.
        if (!refreshing) {
            loadingView.visibility = View.GONE
        }
    }

    override fun hideRefresh() {
        if (parsingView != null) {
            parsingView!!.dismiss()
            parsingView = null
        }
    }

    override fun hideLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun showSuccess() {
        context?.let {
            Toast.makeText(it, R.string.sms_transactionAdded, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showResult(success: Boolean, title: String, result: ParsingResult, group: List<*>?) {
        // Building, showing and remembering the dialog is handed to runWhenResumed instead of
        // being done inline.
        runWhenResumed(Runnable {
            val dialog = ParsingView()
            // The dialog reports back to the presenter, which must also implement ParsingOutput or
            // this cast throws.
            dialog.output = presenter as ParsingViewOutput
            // The element types of group are not checked here, so a wrong element type fails only
            // when the dialog reads it.
            @Suppress("UNCHECKED_CAST")
            dialog.configure(ParsingView.Configuration(title, result.sms, result.status, group as List<ParsingView.AccountVO>?, success))
            dialog.showsDialog = true
            dialog.show(parentFragmentManager, null)
            // A later showResult overwrites this reference, so hideRefresh dismisses only the
            // newest dialog.
            parsingView = dialog
        })
    }

    override fun setButtonEnabled(enabled: Boolean) {
        // Making the button unclickable stops its click listener from opening the period picker.
        parseButton.isClickable = enabled
    }

}
