/*
 * Fragment that shows and edits the settings of one plugin connection, acting as the view half of
 * a presenter pair. The presenter is built in onCreate and drives the screen through the
 * PluginConnectionView callbacks, chiefly showConnection, which stores the settings it draws.
 * Button taps go back to the presenter or open the subscription screen. While a connection is in
 * progress the loading flag blocks back and home. On success the host is told through
 * FailureCallback, but if notifications are off the summary is first kept in the arguments as
 * JSON, the system settings are offered, and onActivityResult reports it on return.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import android.animation.ObjectAnimator as PropertyAnimator
import callback.FailureCallback
import app.binding2.PluginConnectionSettingsBinding
import app.ui.graphics.BankIcons
import inject.PresenterProvider
import app.prefs.EditTextPreferenceImpl
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.ConnectionSettingsComponent
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences.PreferencesAdapter
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.domain.plugin.PluginException
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionActions
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionView
import java.util.Date
import javax.inject.Inject

class PluginConnectionSettingsFragment : BaseZenFragment(), PluginConnectionView {

    companion object {
        /**
         * Collapsed height, in lines, of the instructions text; the toggle switches between this
         * and the text's full lineCount.
         */
        private const val MAX_LINES = 3

        /**
         * The arguments are read back in onCreate: pluginId is required there and throws if
         * absent, while connectionUid may be null.
         */
        fun newInstance(pluginId: String, connectionUid: String?): PluginConnectionSettingsFragment =
                PluginConnectionSettingsFragment().apply {
                    arguments = Bundle().apply {
                        putString("pluginId", pluginId)
                        putString("connectionUid", connectionUid)
                    }
                }

        /**
         * Only two kinds of error get a reaction: a PluginException gets a dialog and any other
         * Throwable is reported and shown as a message; other values pass through with no effect.
         * A PluginException with a log offers Close and Report, which calls onSendLogButtonClick.
         * One without a log offers OK, which opens the connection settings only when it has a
         * connectionId and shouldConnectionSettingsBeFixed is set.
         */
        @JvmStatic
        fun showErrorDialog(error: Any, context: Context?,
                            onSendLogButtonClick: (PluginException) -> Unit,
                            onOpenConnectionSettingsButtonClick: (pluginId: String, connectionId: String) -> Unit) {
            when (error) {
                is PluginException -> {
                    // With no context, or with an error flagged to be ignored, no dialog is shown
                    // and nothing else happens.
                    if (context == null || error.shouldBeIgnored) {
                        return
                    }

                    // Named in full because the android.app AlertDialog is imported for the
                    // notification dialog.
                    androidx.appcompat.app.AlertDialog.Builder(context).apply {
                        setTitle(error.title)
                        setMessage(error.message)
                        if (error.log != null) {
                            setNegativeButton(R.string.close, null)
                            setPositiveButton(R.string.zenPlugin_reportError) { _, _ ->
                                onSendLogButtonClick(error)
                            }
                        } else {
                            setPositiveButton(R.string.ok_button) { _, _ ->
                                val connectionId = error.connectionId
                                if (connectionId != null && (error.shouldConnectionSettingsBeFixed)) {
                                    onOpenConnectionSettingsButtonClick(error.pluginId, connectionId)
                                }
                            }
                        }
                    }.show()
                }
                is Throwable -> {
                    DalreTra.reportError(error)
                    ZenUtils.showMessage("", error.message)
                }
            }
        }
    }

    /**
     * Set in onCreateView; the view callbacks reach it through null-safe access, so a callback
     * that arrives without a view does nothing.
     */
    private var binding: PluginConnectionSettingsBinding? = null
    /**
     * Host activity that implements FailureCallback, set in onAttach; connection results only
     * leave the fragment through it.
     */
    private var listener: FailureCallback? = null

    @Inject
    lateinit var presenterProvider: PresenterProvider<PluginConnectionActions>

    lateinit var presenter: PluginConnectionActions

    /**
     * Last settings drawn by showConnection. It is reused to redraw a recreated view, for the
     * start-date warning, for the security dialog arguments and as the guard in hideLoading.
     */
    private var connectionSettings: PluginConnectionSettings? = null
    /**
     * True between showSuccess and showSyncStarted; while it is set, home and back presses are
     * swallowed.
     */
    private var loading: Boolean = false

    private val preferenceChangeListener = object : PreferencesAdapter.PreferenceChangeListener {
        // Only the "startDate" key reacts. It expects a DatePreference with that key and a
        // non-null value in the stored settings, and the cast or the !! throws otherwise.
        override fun onPreferenceChanged(key: String) {
            val preferences = connectionSettings ?: return
            when (key) {
                "startDate" -> {
                    val date = preferences.preferences.firstOrNull { it.key == key } as DatePreference
                    updateWarning(date.value!!.date)
                }
            }
        }
    }
    /**
     * Built once per fragment instance, so it outlives a recreated view; setupRecyclerView
     * attaches it to each new list.
     */
    private val preferencesAdapter: PreferencesAdapter = PreferencesAdapter(preferenceChangeListener)

    /**
     * There are three outcomes. With no last transaction date the text explains why history is
     * needed. A chosen date before the last transaction gives a warning with that date and the
     * plugin title: with a last transaction of 10.03 and a chosen 01.03, the warning names 10.03.
     * A chosen date of 15.03 gives null, and the view is hidden.
     */
    private fun updateWarning(date: Date) {
        val warningText = if (connectionSettings?.lastTransactionDate == null) {
            getString(R.string.pluginConnection_connectionSettings_whyWeNeedTransactionHistory)
        } else if (date.before(connectionSettings!!.lastTransactionDate!!.date)) {
            getString(R.string.pluginConnection_warningHasTransactions, DateHelper.format("dd.MM.yyyy", connectionSettings!!.lastTransactionDate!!.date), connectionSettings!!.plugin.title)
        } else null
        binding?.tvWarningHasTransactions?.let { warningTextView ->
            warningTextView.text = warningText
            warningTextView.visibility = if (warningText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Reports false when detached, so the permission detour is skipped without a context.
     */
    private fun isNotificationPermissionMissing(): Boolean =
            context?.let { !NotificationManagerCompat.from(it).areNotificationsEnabled() } ?: false

    /**
     * Animates the maxLines property over 200 ms: from MAX_LINES it grows to the laid-out
     * lineCount, and from any other value it shrinks back to MAX_LINES.
     */
    private fun android.widget.TextView.toggleInstructionsLines() {
        PropertyAnimator.ofInt(
                this, "maxLines",
                if (maxLines == MAX_LINES) lineCount else MAX_LINES
        ).setDuration(200)
                .start()
    }

    /**
     * The result is "<country> · <users connected text> <count>", with no country part when the
     * plugin's country is empty and an empty string for a null plugin. A count of 99 prints "<
     * 100", and 12345 prints with the default locale's grouping, for example "12,345".
     */
    private fun formatUsersConnected(plugin: PluginVO?): CharSequence =
            if (plugin == null) {
                ""
            } else {
                val country = if (plugin.country.isNullOrEmpty()) {
                    ""
                } else {
                    Company.localizedCountryName(plugin.country!!) + " · "
                }
                val users = if (plugin.numberOfCurrentUsers < 100) {
                    "< 100"
                } else {
                    String.format("%,d", plugin.numberOfCurrentUsers)
                }
                "$country${ZenUtils.getString(R.string.plugins_usersConnected)} $users"
            }

    /**
     * Asserts the view exists, so it may only be called between onCreateView and the view's
     * teardown.
     */
    private fun getBinding(): PluginConnectionSettingsBinding =
            binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FailureCallback) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds a ConnectionSettingsComponent from this view, the lifecycle scope and the two
        // arguments, then injects presenterProvider. The presenter is taken right after, so it
        // exists before any view callback.
        DalreTra.getAppComponent()
                .createLimitScreen(
                        ConnectionSettingsComponent(
                                view = this,
                                scope = lifecycleScope,
                                pluginId = arguments?.getString("pluginId")!!,
                                pluginName = arguments?.getString("connectionUid")
                        )
                ).inject(this)

        presenter = presenterProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PluginConnectionSettingsBinding.inflate(inflater, container, false)

        // The relative variant puts the lock icon on the start side, so it follows right-to-left
        // layouts.
        getBinding().btnConnect.setCompoundDrawablesRelativeWithIntrinsicBounds(
                VectorDrawableCompat.create(resources, R.drawable.ic_lock, activity?.theme), null, null, null)

        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar title is blanked because the plugin name is shown in tvPluginName.
        getBinding().toolbar.title = ""
        val activity = activity
        // Only an AppCompatActivity host gets the toolbar as its action bar, so only there does
        // the home arrow reach onOptionsItemSelected.
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(getBinding().toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        setupRecyclerView()

        getBinding().ivBankSecurity.setOnClickListener {
            showSecurityDialog()
        }
        // A view made anew from the back stack gets no new fetch, so the kept settings are drawn
        // again, with the connect button's click.
        connectionSettings?.let { showConnection(it) }
    }

    /**
     * Redraws the whole screen from the settings and reveals the content last.
     */
    override fun showConnection(connectionSettings: PluginConnectionSettings) {
        // Without a view it returns before storing the settings, so such a call leaves
        // connectionSettings unchanged.
        val binding = this.binding ?: return
        this.connectionSettings = connectionSettings
        BankIcons.getBankIcon(binding.root.context, connectionSettings.plugin.companyId)?.let { icon ->
            binding.ivPluginLogo.setImageDrawable(icon)
        }
        binding.tvPluginName.text = connectionSettings.plugin.title

        binding.tvPluginDescription.text = formatUsersConnected(connectionSettings.plugin)

        val subscriptionRequiredText = connectionSettings.subscriptionRequiredText
        if (subscriptionRequiredText.isNullOrEmpty()) {
            binding.viewPluginSubscription.visibility = View.GONE
        } else {
            binding.viewPluginSubscription.title = subscriptionRequiredText
            binding.viewPluginSubscription.visibility = View.VISIBLE
        }

        val preferences: List<Preference<*>>

        // A subscription lock swaps the connect button for the subscribe button.
        if (connectionSettings.subscriptionLock) {
            binding.btnConnect.visibility = View.GONE
            binding.btnSubscribe.visibility = View.VISIBLE
        } else {
            binding.btnConnect.visibility = View.VISIBLE
            binding.btnSubscribe.visibility = View.GONE
        }

        // An existing connection keeps its start date, so it is not offered for editing
        if (connectionSettings.connectionId == null) {
            binding.btnConnect.setText(R.string.connect)
            preferences = connectionSettings.preferences
        } else {
            binding.btnConnect.setText(R.string.save)
            preferences = connectionSettings.preferences.filter { it.key != "startDate" }
        }
        // The listeners are set again on every call; each replaces the last, so a redraw does not
        // stack clicks.
        binding.btnConnect.setOnClickListener {
            connect()
        }

        binding.btnSubscribe.setOnClickListener {
            openSubscribe()
        }

        val instructions = connectionSettings.instructions
        if (instructions.isNullOrEmpty()) {
            binding.viewInstructions.visibility = View.GONE
        } else {
            binding.viewInstructions.visibility = View.VISIBLE

            binding.tvInstructionsText.text = instructions
            binding.tvInstructionsText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // The first tap expands. expandInstructions and collapseInstructions then swap this
            // listener each time, so the state is held only by which listener is attached.
            binding.viewInstructions.setOnClickListener { expandInstructions(binding, true) }
        }

        // The data title appears if any shown preference is an EditTextPreferenceImpl. It is never
        // hidden here, so it stays visible through later redraws of the same view.
        for (i in preferences) {
            if (i is EditTextPreferenceImpl) {
                binding.tvDataTitle.visibility = View.VISIBLE
            }
        }

        // When the list is empty it is only hidden, and the adapter keeps the items it had before.
        if (preferences.isEmpty()) {
            binding.listPreferences.visibility = View.GONE
        } else {
            binding.listPreferences.visibility = View.VISIBLE
            preferencesAdapter.setPreferences(preferences)
        }

        val planExplanationText = connectionSettings.subscriptionExplanation
        if (!planExplanationText.isNullOrEmpty()) {
            binding.viewSubscriptionExplanation.visibility = View.VISIBLE
            binding.viewSubscriptionExplanation.text = planExplanationText
        } else {
            binding.viewSubscriptionExplanation.visibility = View.GONE
        }

        binding.viewContent.visibility = View.VISIBLE
    }

    /**
     * Both the Connect and the Save label lead here, and the work is handed to the presenter's
     * onCancel.
     */
    private fun connect() {
        presenter.onCancel()
    }

    /**
     * Only the error's log goes to the host, and nothing is shown on this screen.
     */
    override fun showConnectionError(connectionSettings: PluginConnectionSettings, error: PluginException) {
        listener?.onConnectionFailed(connectionSettings, error.log)
    }

    /**
     * When notifications are off, the summary is kept as JSON in the arguments so it outlives the
     * trip to system settings. Cancelling the dialog reports success at once; choosing OK defers
     * the report to onActivityResult.
     */
    override fun showSummary(summary: PluginConnectionSummary) {
        if (this.isNotificationPermissionMissing()) {
            this.arguments?.putString("connectedPlugin", summary.toJson())
            this.showNotificationPermissionDialog {
                listener?.onConnectionSucceeded(summary)
            }
        } else {
            listener?.onConnectionSucceeded(summary)
        }
    }

    override fun showConnecting() {
        // Gives only a toast with the zenPlugin_fetchError text, and the layout is left as it is.
        ZenUtils.showToast(R.string.zenPlugin_fetchError)
    }

    /**
     * Hides the loader text and shows the content.
     */
    override fun close() {
        binding?.let { binding ->
            binding.tvLoader.visibility = View.GONE
            binding.viewContent.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        // Once settings have been drawn, the loader is never shown over them again.
        if (connectionSettings != null) {
            return
        }

        binding?.let { binding ->
            binding.viewContent.visibility = View.GONE
            binding.tvLoader.visibility = View.VISIBLE
        }
    }

    /**
     * Marks the adapter row with this key as invalid.
     */
    override fun showPreference(preference: Preference<*>) {
        preferencesAdapter.markInvalid(preference.key)
    }

    override fun onDetach() {
        // Cleared on detach, the counterpart of onAttach where it is set, so a view made anew from
        // the back stack still reports to the host and callbacks after detach do not reach it.
        listener = null
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While loading, the press is not handled and the superclass is not asked either.
        if (loading) {
            return false
        }
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showUnexpectedError(error: Throwable) {
        runWhenStarted {
            // The connection-settings action is an empty lambda, so an error's OK button only
            // closes the dialog here.
            showErrorDialog(error, requireContext(),
                    onSendLogButtonClick = PluginConnectionSettingsFragmentShowConnectErrorClosure1x1(this),
                    onOpenConnectionSettingsButtonClick = { _, _ -> }
            )
        }
    }

    override fun isBackHandled(): Boolean {
        // Reporting the back press as handled keeps the user on the screen while a connection
        // runs.
        if (loading) {
            return true
        }
        return super.isBackHandled()
    }

    override fun showSyncSettings() {
        activity?.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        ZenUtils.hideKeyboard()
    }

    override fun showSuccess() {
        // Sets loading and shows the progress overlay; showSyncStarted undoes both.
        ZenUtils.hideKeyboard()
        loading = true
        binding?.let { binding ->
            binding.progressView.visibility = View.VISIBLE
        }
    }

    override fun showSyncStarted() {
        loading = false
        binding?.let { binding ->
            binding.progressView.visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        getBinding().listPreferences.adapter = preferencesAdapter
        getBinding().listPreferences.layoutManager = LinearLayoutManager(context)
        val itemDecoration = SpacingItemDecoration()
        // Adds spacing of 4 below each preference row.
        itemDecoration.setBottomSpacing(4)
        getBinding().listPreferences.addItemDecoration(itemDecoration)
    }

    private fun showSecurityDialog() {
        (parentFragmentManager.findFragmentByTag(PluginConnectionSecurityDialogFragment::class.java.name) as PluginConnectionSecurityDialogFragment?)?.dismiss()
        // Any dialog already shown under the same tag is dismissed first, so repeated taps leave
        // one dialog. Before settings load, it falls back to zero users and the Private API.
        PluginConnectionSecurityDialogFragment.newInstance(connectionSettings?.numberOfCurrentUsersOfAllPlugins
                ?: 0, connectionSettings?.api ?: PluginManifest.Api.Private)
                .show(parentFragmentManager, PluginConnectionSecurityDialogFragment::class.java.name)
    }

    private fun openSubscribe() {
        // Starts the subscription screen without waiting for a result.
        this.startActivity(SubscribeActivity.createIntent(requireContext()))
    }

    /**
     * Shows the instructions in full and turns the arrow to 180 degrees, animated from 0 when
     * asked; the next tap collapses them.
     */
    private fun expandInstructions(binding: PluginConnectionSettingsBinding, animated: Boolean) {
        binding.tvInstructionsText.toggleInstructionsLines()
        if (animated) {
            binding.ivInstructionsIcon.rotation = 0f
            binding.ivInstructionsIcon.animate().rotation(180f).setDuration(150).start()
        } else {
            binding.ivInstructionsIcon.rotation = 180f
        }
        binding.viewInstructions.setOnClickListener { collapseInstructions(binding, true) }
    }

    /**
     * The reverse of expandInstructions: it shrinks the text and turns the arrow back to 0
     * degrees.
     */
    private fun collapseInstructions(binding: PluginConnectionSettingsBinding, animated: Boolean) {
        binding.tvInstructionsText.toggleInstructionsLines()
        if (animated) {
            binding.ivInstructionsIcon.rotation = 180f
            binding.ivInstructionsIcon.animate().rotation(0f).setDuration(150).start()
        } else {
            binding.ivInstructionsIcon.rotation = 0f
        }
        binding.viewInstructions.setOnClickListener { expandInstructions(binding, true) }
    }

    /**
     * OK opens the system settings without running the action, which onActivityResult later stands
     * in for. The negative button and cancelling the dialog both run the action directly.
     */
    private fun showNotificationPermissionDialog(action: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.notificationShowingPermission_title)
                .setMessage(R.string.notificationShowingPermission_message)
                .setCancelable(true)
                .setPositiveButton(R.string.ok_button) { dialog, _ ->
                    openNotificationSettings()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    action()
                }
                .setOnCancelListener { action() }
        builder.show()
    }

    @Suppress("DEPRECATION")
    private fun openNotificationSettings() {
        // From API 26 this opens the app's own notification page by package extra; older versions
        // open the app details page through a "package:" URI.
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context?.applicationContext?.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .also { it.data = Uri.parse("package:" + context?.applicationContext?.packageName) }
        }
        // This request code is the one onActivityResult matches.
        startActivityForResult(intent, 322)
    }

    private fun finishWithResult() {
        // Closes the host activity with RESULT_OK.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the system notification settings opened by openNotificationSettings
        if (requestCode == 322) {
            // A stored summary means the permission detour came from showSummary. It is reported
            // to the host and then removed, so a later return from settings does not report it
            // twice; without one, the host is finished with RESULT_OK.
            val connectedPlugin = arguments?.getString("connectedPlugin")
            if (connectedPlugin != null) {
                val summary = PluginConnectionSummary.fromJson(connectedPlugin)
                listener?.onConnectionSucceeded(summary)
                this.arguments?.remove("connectedPlugin")
            } else {
                finishWithResult()
            }
        }
    }
}
