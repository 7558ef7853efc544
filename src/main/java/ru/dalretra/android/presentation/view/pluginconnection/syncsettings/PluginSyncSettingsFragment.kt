/*
 * Shows and edits the sync settings of one plugin connection and forwards user actions to a
 * presenter. onCreate injects a presenter provider and takes a PluginSyncSettingsActions from it,
 * and the presenter then pushes PluginSyncSettings through showSyncSettings. The fragment caches
 * the latest settings in currentSettings and draws them only while a view binding exists, so
 * settings that arrive before the view is created are drawn again in onViewCreated. The settings
 * pick one of two layouts, unlocked settings or subscription-locked, and actions go back to the
 * presenter or to a host activity that implements FailureCallback.
 */
package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import callback.FailureCallback
import app.binding2.FragmentPluginSyncSettingsBinding
import inject.PresenterProvider
import app.ui.graphics.BankIcons
import javax.inject.Inject
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PluginSyncSettingsSubcomponent
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSecurityDialogFragment
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.zenplugin.ZenPluginLogHandler
import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettings
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsActions
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsView
import java.text.SimpleDateFormat
import java.util.Locale

class PluginSyncSettingsFragment : BaseZenFragment(), PluginSyncSettingsView {
    companion object {
        /**
         * Stores both ids as arguments under "pluginId" and "connectionUid". onCreate reads only
         * connectionUid and unwraps it with !!, so passing null for it makes onCreate throw.
         */
        fun newInstance(pluginId: String?, connectionUid: String?): PluginSyncSettingsFragment {
            val fragment = PluginSyncSettingsFragment()
            val args = Bundle()
            args.putString("pluginId", pluginId)
            args.putString("connectionUid", connectionUid)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Filled by inject(this) in onCreate, which must run before the presenter is taken from it.
     */
    @Inject
    lateinit var presenterProvider: PresenterProvider<PluginSyncSettingsActions>

    /**
     * Assigned in onCreate. Touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: PluginSyncSettingsActions

    /**
     * Holds the last settings from the presenter. It is null until the first push and again after
     * the delete confirmation callback clears it. onStop checks it before notifying the presenter,
     * and showSharedScreen falls back to defaults when it is null.
     */
    private var currentSettings: PluginSyncSettings? = null

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentPluginSyncSettingsBinding? = null

    /**
     * Mirrors the last value passed to updateAutoScrapeLabel.
     */
    private var autoScrape: Connection.AutoScrape = Connection.AutoScrape.PERIODICAL

    /**
     * The order must match Connection.AutoScrape ordinals. The label is looked up by ordinal, and
     * a dialog choice maps back through values()[id]; for example, picking the row at index 3
     * selects values()[3].
     */
    private val autoImportOptions = listOf(
        ZenUtils.getString(R.string.evteNex_autoImportDisabled),
        ZenUtils.getString(R.string.evteNex_autoImportEveryMorning),
        ZenUtils.getString(R.string.evteNex_autoImportEveryEvening),
        ZenUtils.getString(R.string.evteNex_autoImportPeriodically)
    )
    /**
     * While true, onOptionsItemSelected returns false for every item, including Up.
     */
    private var isLocked = false
    /**
     * Set in onAttach only when the host implements FailureCallback, and dropped in onDestroy.
     */
    private var syncListener: FailureCallback? = null
    /**
     * Bound to lifecycleScope. The listener swaps the send-log icon for a spinner and back, and
     * every call goes through binding?. so it does nothing without a view.
     */
    internal val progressAnimator = ProgressAnimator(lifecycleScope, object : ProgressAnimator.Listener {
        // Expands the row with an animation only if it was GONE, otherwise just shows it. It
        // disables the row while the spinner is up so it ignores repeated taps.
        override fun onShow() {
            binding?.let {
                if (it.viewSendLog.visibility == View.GONE) {
                    ViewAnimations.expand(it.viewSendLog)
                } else {
                    it.viewSendLog.visibility = View.VISIBLE
                }
                it.ivSendLog.visibility = View.GONE
                it.progressSendLog.visibility = View.VISIBLE
                it.viewSendLog.isEnabled = false
            }
        }

        // Restores the icon and re-enables the row but leaves the row expanded.
        override fun onHide() {
            binding?.let {
                it.ivSendLog.visibility = View.VISIBLE
                it.progressSendLog.visibility = View.GONE
                it.viewSendLog.isEnabled = true
            }
        }
    })

    /**
     * Rebuilt on every showSettingsScreen call from that push's accounts.
     */
    private var accountsAdapter: PluginAccountsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unwrapped with !!, so the fragment must be created through newInstance with a non-null
        // connectionUid.
        val connectionUid = arguments?.getString("connectionUid")
        DalreTra.getAppComponent()
            .createWidgetScreen(PluginSyncSettingsSubcomponent(this, lifecycleScope, connectionUid!!))
            .inject(this)
        // Runs after inject so that presenterProvider is already set.
        presenter = presenterProvider.get() as PluginSyncSettingsActions
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentPluginSyncSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared before super so that later presenter pushes take the early return in
        // showSyncSettings instead of touching destroyed views.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Non-null here because onCreateView has just set it.
        val binding = binding!!
        // The toolbar shows no title text. Once it is the support action bar, the Up arrow arrives
        // in onOptionsItemSelected as android.R.id.home.
        binding.toolbar.title = ""
        (activity as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(binding.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // The layout manager must be set before showSettingsScreen attaches the accounts adapter.
        setupRecyclerView(binding)

        // Draws settings that the presenter pushed before the view existed.
        currentSettings?.let { showSyncSettings(it) }
    }

    override fun onDestroy() {
        syncListener = null
        super.onDestroy()
    }

    /**
     * The toast takes activity as its context, which is null once the fragment is detached.
     */
    override fun hideSyncSettings() {
        Toast.makeText(
            activity,
            getString(R.string.zenPlugin_fetchingDataError),
            Toast.LENGTH_LONG
        ).show()
        activity?.finish()
    }

    override fun showSyncSettings(settings: PluginSyncSettings) {
        // Kept even without a view, when nothing is drawn, so onViewCreated replays them.
        currentSettings = settings
        // With no view, the settings are only cached.
        val binding = binding ?: return

        // The logo changes only when BankIcons returns a drawable; otherwise the previous image
        // stays.
        BankIcons.getBankIcon(context, settings.plugin.companyId)?.let {
            binding.ivPluginLogo.setImageDrawable(it)
        }
        binding.tvPluginTitle.text = settings.plugin.title

        // The title row is shown only for a non-null, non-empty title, so both null and "" hide
        // it.
        if (settings.connectionTitle != null) {
            settings.connectionTitle.let { bindName ->
                if (!bindName.isNullOrEmpty()) {
                    showConnectionTitle(bindName, binding)
                } else {
                    binding.viewConnectionTitle.visibility = View.GONE
                }
            }
        } else {
            binding.viewConnectionTitle.visibility = View.GONE
        }

        // Both branches set the same views (last sync date, settings layout, subscribe button,
        // explanation, security button, sync icon). A later push can therefore switch layouts
        // without stale visibility.
        if (settings.subscriptionLock) {
            showUnsubscribedState(settings, binding)
        } else {
            showSettingsScreen(settings, binding)
        }

        // Runs after the layout branch, so it overrides ivSync. While scraping, the spinner
        // replaces the icon whether or not the connection is locked.
        if (settings.isScraping) {
            showSubscriptionState(binding)
        } else{
            updateSyncToggle(binding)
        }
    }

    override fun showProgress() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.setResult(10)
        activity?.finish()
    }

    override fun onStop() {
        super.onStop()
        // The presenter hears about onStop only after settings have arrived and before a delete
        // confirmation clears them.
        if (currentSettings != null) {
            presenter.onStop()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow is routed to the activity's back handling.
        if (isLocked) return false
        return if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FailureCallback) syncListener = context
    }

    private fun setupRecyclerView(binding: FragmentPluginSyncSettingsBinding) = with(binding) {
        rvAccounts.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Any earlier copy with the same tag is dismissed first, so repeated taps leave one dialog.
     * Without settings it shows 0 users and Api.Private.
     */
    private fun showSharedScreen() {
        val dialog =
            childFragmentManager.findFragmentByTag(PluginConnectionSecurityDialogFragment::class.java.name) as PluginConnectionSecurityDialogFragment?
        dialog?.dismiss()
        PluginConnectionSecurityDialogFragment.newInstance(
            currentSettings?.numberOfCurrentUsersOfAllPlugins ?: 0,
            currentSettings?.api ?: PluginManifest.Api.Private
        ).show(
            childFragmentManager,
            PluginConnectionSecurityDialogFragment::class.java.name
        )
    }

    /**
     * The listeners set here capture this settings object. The auto-import dialog therefore
     * preselects the value from this push until the next showSyncSettings call rebinds them.
     */
    private fun showSettingsScreen(
        settings: PluginSyncSettings,
        binding: FragmentPluginSyncSettingsBinding
    ) = with(binding) {
        // The same ImageView may carry the grayscale filter from the locked layout, so full colour
        // is set back explicitly.
        restoreColor(ivPluginLogo)
        tvLastSyncDate.visibility = View.VISIBLE
        tvLastSyncDate.text = formatLastSyncDate(settings.lastScrapeDate, settings.status)
        layoutSettings.visibility = View.VISIBLE
        btnSubscribe.visibility = View.GONE
        viewSubscriptionExplanation.visibility = View.GONE

        updateAutoScrapeLabel(settings.autoScrape)
        viewAutoImport.setOnClickListener {
            ChoiceBottomDialog.create(
                requireContext(),
                ZenUtils.getString(R.string.evteNex_autoImport),
                autoImportOptions.mapIndexed { i, item -> OptionsAdapter.Option(i, item) },
                settings.autoScrape.ordinal
            ) { id ->
                val newAutoScrape = Connection.AutoScrape.values()[id as Int]
                // The new value goes to the presenter before any prompt and is kept whatever the
                // user answers there. The label changes only when a later push reaches
                // updateAutoScrapeLabel.
                presenter.setAutoScrape(newAutoScrape)
                // The prompt appears only for a value other than DISABLED while notifications for
                // the app are off.
                if (newAutoScrape != Connection.AutoScrape.DISABLED && hasNotificationsDisabled()) {
                    showNotificationPermissionDialog()
                }
            }.show()
        }
        viewConnectionSettings.setOnClickListener {
            syncListener?.openConnectionSettings(
                settings.plugin.id,
                settings.id
            )
        }

        // Each account row forwards its sync request to the presenter.
        accountsAdapter =
            PluginAccountsAdapter(settings.accounts) { presenter.onSyncRequested(it) }
        rvAccounts.adapter = accountsAdapter

        viewDeleteConnection.setOnClickListener {
            confirmDeleteConnection()
        }
        tvVersion.text = getString(R.string.settings_version, settings.pluginBuild.toString())
        btnSecurity.visibility = View.GONE
        ivSync.visibility = View.VISIBLE
        ivSync.setOnClickListener { presenter.onStopSync() }
        // The block runs in lifecycleScope, so it is cancelled when the fragment is destroyed. It
        // is dispatched onto a dispatcher that wraps ZenPluginLogHandler's Handler.
        progressAnimator.start()
        lifecycleScope.launch(
            ZenPluginLogHandler.handler.asCoroutineDispatcher(),
            block = PluginSyncSettingsFragmentShowSettingsScreenClosure6(settings, this@PluginSyncSettingsFragment, binding)
        )
    }

    private fun showConnectionTitle(
        title: String,
        binding: FragmentPluginSyncSettingsBinding
    ) = with(binding) {
        viewConnectionTitle.visibility = View.VISIBLE
        viewConnectionTitle.setTitle(title)
    }

    /**
     * Replaces the sync icon with the progress indicator.
     */
    private fun showSubscriptionState(binding: FragmentPluginSyncSettingsBinding) = with(binding) {
        ivSync.visibility = View.GONE
        progressSync.visibility = View.VISIBLE
    }

    private fun showUnsubscribedState(
        settings: PluginSyncSettings,
        binding: FragmentPluginSyncSettingsBinding
    ) = with(binding) {
        applyGrayscale(ivPluginLogo)
        tvLastSyncDate.visibility = View.GONE
        layoutSettings.visibility = View.GONE
        btnSubscribe.visibility = View.VISIBLE
        btnSubscribe.setOnClickListener { openSubscribe() }
        // A null or empty explanation hides its view.
        settings.subscriptionExplanation.let {
            if (it.isNullOrEmpty()) {
                viewSubscriptionExplanation.visibility = View.GONE
            } else {
                viewSubscriptionExplanation.visibility = View.VISIBLE
                viewSubscriptionExplanation.setText(it)
            }
        }
        
        btnSecurity.visibility = View.VISIBLE
        ivSync.visibility = View.GONE
        btnSecurity.setOnClickListener { showSharedScreen() }
    }

    private fun updateSyncToggle(binding: FragmentPluginSyncSettingsBinding) = with(binding) {
        // Reads currentSettings, which showSyncSettings has already updated. The icon shows only
        // when the connection is not locked, and the spinner is always hidden.
        val isSyncing = currentSettings?.subscriptionLock ?: false
        
        ivSync.isVisible = isSyncing.not()
        progressSync.isVisible = false
    }

    /**
     * A saturation of 1 is the identity matrix, so the logo keeps its original colours.
     */
    private fun restoreColor(logoView: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(1f)
        logoView.colorFilter = ColorMatrixColorFilter(matrix)
    }

    private fun applyGrayscale(logoView: ImageView) {
        val matrix = ColorMatrix()
        // A saturation of 0 maps every pixel to its luminance, which draws the logo in grays.
        matrix.setSaturation(0f)
        logoView.colorFilter = ColorMatrixColorFilter(matrix)
    }

    /**
     * The label text is indexed by ordinal in autoImportOptions and is skipped when there is no
     * view.
     */
    private fun updateAutoScrapeLabel(newAutoScrape: Connection.AutoScrape) {
        autoScrape = newAutoScrape
        binding?.tvAutoImport?.setText(
            autoImportOptions[newAutoScrape.ordinal]
        )
    }

    /**
     * A null date gives null text. A date from today at 09:05 gives the lowercased "today" string
     * and "09:05". A date from yesterday gives the "yesterday" string. Older dates give the day
     * number and short month name in ZenUtils' default locale.
     */
    private fun formatLastSyncDate(lastSyncDate: PlatformDate?, status: Connection.Status): String? {
        return lastSyncDate?.let {
            val platformDate = it.date

            val time = SimpleDateFormat(
                "HH:mm", ZenUtils.getDefaultLocale()
            ).format(platformDate)

            val dateText = when {
                DateHelper.compareDays(
                    platformDate,
                    DateHelper.getDayOffsetFromToday(0)
                ) == 0 -> {
                    ZenUtils.getString(R.string.today).lowercase(Locale.getDefault())
                }
                DateHelper.compareDays(
                    platformDate,
                    DateHelper.getDayOffsetFromToday(-1)
                ) == 0 -> {
                    ZenUtils.getString(R.string.yesterday).lowercase(Locale.getDefault())
                }
                else -> {
                    SimpleDateFormat("dd MMM", ZenUtils.getDefaultLocale()).format(platformDate)
                }
            }

            ZenUtils.getFormattedString(
                R.string.pluginConnection_syncSettings_lastSyncDate,
                dateText, time
            )
        }
    }

    /**
     * The stop callback asks the presenter to refresh and clears currentSettings. After that,
     * onStop skips presenter.onStop until new settings arrive.
     */
    private fun confirmDeleteConnection() {
        ZenUtils.showYesNoDialogDefaultContext("",
            getString(R.string.pluginConnection_deleteConnectionConfirmation),
            object : Lifecycle2 {
                override fun stop() {
                    presenter.onRefresh()
                    currentSettings = null
                }

                override fun start() = Unit
            }
        )
    }

    private fun hasNotificationsDisabled(): Boolean {
        // Without a context it answers false, so the auto-import choice shows no prompt.
        val context = context ?: return false

        val notificationManager = NotificationManagerCompat.from(context)
        val areNotificationsEnabled = notificationManager.areNotificationsEnabled()

        return !areNotificationsEnabled
    }

    private fun showNotificationPermissionDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.notificationShowingPermission_title)
            .setMessage(R.string.notificationShowingPermission_message)
            .setCancelable(true)
            .setPositiveButton(R.string.ok_button) { dialog, _ ->
                openNotificationSettings()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun openNotificationSettings() {
        // API 26 and later open the app's notification settings page by package extra. Older
        // versions open the app details screen through a package: URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context?.applicationContext?.packageName)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${context?.applicationContext?.packageName}")
            }
        }
        // The same request code is matched in onActivityResult.
        startActivityForResult(intent, 322)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 322) {
            hasNotificationsDisabled()
        }
    }

    /**
     * Opens the subscription screen as a separate activity and does not wait for a result.
     */
    private fun openSubscribe() {
        startActivity(
            SubscribeActivity.createIntent(
                requireContext()
            )
        )
    }
}
