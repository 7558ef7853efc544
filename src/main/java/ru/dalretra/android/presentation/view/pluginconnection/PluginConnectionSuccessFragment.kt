/*
 * Shows the result of a connected plugin, read back from the JSON summary that newInstance puts in
 * the arguments: bank logo, title, account and transaction counts, and the auto-sync mode with its
 * hint. OK and back both finish the hosting activity with RESULT_OK, while "connect more" asks the
 * host to show the plugin list again. The view binding lives from onCreateView to onDestroyView
 * and the host listener from onAttach to onDetach.
 */
package ru.dalretra.android.presentation.view.pluginconnection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding2.PluginConnectionSuccessBinding
import app.ui.graphics.BankIcons
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.domain.model.entity.Connection
import callback.FailureCallback

class PluginConnectionSuccessFragment : BaseZenFragment() {

    /**
     * Set only when the host implements FailureCallback; otherwise the connect-more button does
     * nothing.
     */
    private var listener: FailureCallback? = null

    private var binding: PluginConnectionSuccessBinding? = null
    /**
     * Throws if read while no view exists, that is before onCreateView or after onDestroyView.
     */
    private val getBinding get() = binding!!

    /**
     * Null or any other mode yields an empty hint.
     */
    private fun autoSyncHint(autoScrape: Connection.AutoScrape?): CharSequence =
        when (autoScrape) {
            Connection.AutoScrape.EVERY_EVENING -> getString(R.string.pluginConnection_success_autoSync_evening_hint)
            Connection.AutoScrape.PERIODICAL -> getString(R.string.pluginConnection_success_autoSync_periodical_hint)
            Connection.AutoScrape.DISABLED -> getString(R.string.pluginConnection_success_autoSync_never_hint)
            else -> ""
        }

    private fun autoSyncTitle(autoScrape: Connection.AutoScrape?): CharSequence =
        when (autoScrape) {
            Connection.AutoScrape.PERIODICAL -> getString(R.string.pluginConnection_success_autoSync_periodical)
            Connection.AutoScrape.EVERY_EVENING -> getString(R.string.pluginConnection_success_autoSync_evening)
            Connection.AutoScrape.DISABLED -> getString(R.string.pluginConnection_success_autoSync_never)
            else -> ""
        }


    /**
     * The "connection" key must match newInstance; missing arguments give null.
     */
    private fun readSummary(): PluginConnectionSummary? {
        return arguments?.getString("connection")?.let { PluginConnectionSummary.fromJson(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FailureCallback) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PluginConnectionSuccessBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no views after its view is destroyed while it stays on the
        // back stack.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null

        super.onDetach()
    }

    /**
     * Back always ends the whole flow with RESULT_OK rather than popping to the previous screen;
     * the activity's popFragmentStack asks this first.
     */
    override fun isBackHandled(): Boolean {
        finishWithResult()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a summary the inflated views keep their layout defaults and neither button gets
        // a click listener.
        val pluginConnection = readSummary() ?: return

        getBinding.ivLogo.setImageDrawable(
            BankIcons.getBankIcon(
                context,
                pluginConnection.companyId
            )
        )
        getBinding.tvTitle.text = getString(R.string.pluginConnection_success_title, pluginConnection.title)

        // The count is passed twice: once to choose the plural form and once as the format
        // argument inserted into that form.
        val accounts = view.resources.getQuantityString(
            R.plurals.plural_accounts,
            pluginConnection.accountsCount,
            pluginConnection.accountsCount
        )

        val transactions = view.resources.getQuantityString(
            R.plurals.plural_transactions,
            pluginConnection.transactionsCount,
            pluginConnection.transactionsCount
        )

        getBinding.tvSynchronized.text = getString(R.string.pluginConnection_success_synced, accounts, transactions)
        getBinding.tvAutoSync.text = autoSyncTitle(pluginConnection.autoScrape)
        getBinding.tvAutoSyncHint.text = autoSyncHint(pluginConnection.autoScrape)

        getBinding.btnOk.setOnClickListener { finishWithResult() }
        getBinding.btnConnectMore.setOnClickListener { listener?.showPluginList() }
    }

    private fun finishWithResult() {
        // When the fragment is detached, activity is null and neither call runs.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    companion object {
        fun newInstance(connectedPlugin: PluginConnectionSummary): PluginConnectionSuccessFragment {
            val args = Bundle()
            // Stored as a JSON string in the Bundle; readSummary turns it back into a summary.
            args.putString("connection", connectedPlugin.toJson())

            val fragment = PluginConnectionSuccessFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
