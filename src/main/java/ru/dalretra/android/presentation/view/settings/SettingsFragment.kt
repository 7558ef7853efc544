/*
 * Builds the settings screen and keeps each row in step with stored preferences, session data and
 * permission state. onCreate injects dependencies and registers for bus events, and onViewCreated
 * runs one setup method per section, each filling its row and attaching a listener. Choices from
 * bottom dialogs update a cached field (theme, language, month start day), persist it and refresh
 * the label, while a language change or account reset relaunches MainActivity in a cleared task.
 * The SMS and notification switches route through permission requests or system settings screens,
 * and on return the code re-reads the real state and sets the switch to match. The binding exists
 * only between onCreateView and onDestroyView, so code that can run outside that window checks it
 * for null.
 */
package ru.dalretra.android.presentation.view.settings

import app.accounts.AccountIdResolver
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricManager
import localization.Scheduler
import app.binding2.SettingsBinding
import de.greenrobot.event.EventBusException
import app.screens.CsvExportFragment
import app.screens.WebLoginFragment
import javax.inject.Inject
import reports.ReportsUpdater
import ru.dalretra.android.FileProvider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.domain.auth.AuthObserverService
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog
import ru.dalretra.android.presentation.view.userdeletion.UserDeletionFragment
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.android.support.DialogButtonListener
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext

class SettingsFragment : BaseZenFragment() {
    /**
     * Filled by the injection in onCreate, so it must not be read before onCreate runs; the SMS
     * and notification paths pass it to SmsService.
     */
    @Inject
    lateinit var preferences: Preferences

    /**
     * Also injected in onCreate; supplies the saved month start day and stores a new one when the
     * user picks it.
     */
    @Inject
    lateinit var reportPreferences: ReportPreferences

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws when it is null, so
     * callbacks that may fire after the view is gone use binding?. instead.
     */
    private var binding: SettingsBinding? = null
    /**
     * Locale code such as "en_US", loaded by setupLanguageSettings; showLanguagePopup reads it
     * with !!, which holds because its row listener is attached only after the value is set.
     */
    private var language: String? = null
    /**
     * Theme key "light", "dark" or "system", loaded by setupThemeSettings and read with !! by the
     * popup and updateThemeLabel.
     */
    private var theme: String? = null
    /**
     * Stays 1 until setupMonthStartSettings loads the saved day; it is passed to the picker as the
     * preselected value.
     */
    private var monthStartDay = 1
    /**
     * Holds the gift request subscription so that onDestroy can dispose it if it is still running.
     */
    private val disposables = CompositeDisposable()

    override fun getAnalyticsScreen(): String = "Настройки"

    /**
     * Registered when the fragment is constructed, as the Activity Result API requires before the
     * fragment is created. The result is Unit, so the callback ignores what the settings screen
     * returns and asks for the permission state again.
     */
    private val notificationSettingsLauncher = registerForActivityResult(PassThroughIntentContract()) {
        syncSmsPermission()
    }

    /**
     * The title is set again on attach, through the action bar of the host activity when it is an
     * AppCompatActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? AppCompatActivity)?.supportActionBar?.setTitle(getString(R.string.screen_settings))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs first, because the setup methods and listeners read the injected
        // preference objects.
        DalreTra.getAppComponent().createStandaloneSubcomponent().inject(this)
        setTitleText(resources.getString(R.string.screen_settings))
        // The bus throws EventBusException if this subscriber is already registered; the exception
        // is swallowed so a repeat registration does not crash the screen.
        try {
            DalreTra.getEventBus().register(this)
        } catch (e: EventBusException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * Registration spans onCreate to onDestroy, which outlives the view, so bus events can arrive
     * while the binding is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancels a gift request still in flight so its callback does not touch a destroyed
        // fragment.
        disposables.clear()
        DalreTra.getEventBus().unregister(this)
    }

    override fun onDestroyView() {
        // Drops the binding before super so no view reference is kept past the view's life.
        binding = null
        super.onDestroyView()
    }

    /**
     * Each setup step both fills its row and attaches its listener; setupExportSettings runs near
     * the end and decides which account rows are visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupThemeSettings()
        setupCurrencySettings()
        setupLanguageSettings()
        setupMonthStartSettings()
        setupSmsSettings()
        setupPinAndFingerprintSettings()
        setupFabSettings()
        setupExportSettings()
        setupAccountActions()
    }

    /**
     * These listeners stay attached even when setupExportSettings hides the rows for a user with a
     * parent.
     */
    private fun setupAccountActions() {
        requireBinding().resetAccountRow.setOnClickListener { onResetAccountClick(it) }
        requireBinding().deleteUserRow.setOnClickListener { onUserDeletionClick(it) }
        requireBinding().termsRow.setOnClickListener { onTermsClick(it) }
        requireBinding().privacyRow.setOnClickListener { onPrivacyClick(it) }
    }

    private fun onUserDeletionClick(view: View) {
        showUserDeletion()
    }

    private fun showUserDeletion() {
        // Returns without doing anything if the fragment is no longer attached to an activity.
        val activity = activity ?: return
        // Replaces the content frame and adds the transaction to the back stack under the class
        // name, so Back returns to this screen with the reverse slide animations.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right
            )
            .replace(
                R.id.content_frame,
                UserDeletionFragment(),
                UserDeletionFragment::class.java.name
            )
            .addToBackStack(UserDeletionFragment::class.java.name)
            .commit()
    }

    private fun onResetAccountClick(view: View) {
        // Shows only the confirmation dialog; the reset itself is in resetAccount, which is
        // internal so the companion helper can reach it.
        ZenUtils.createTitledConfirmDialog(
            R.string.settings_resetAccountConfirmationTitle,
            R.string.settings_resetAccountConfirmationMessage,
            R.string.cancel,
            R.string.settings_resetAccountOk,
            ConfirmListener(this)
        )
    }

    private fun onHintSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Writes the fingerprint flag immediately, with no confirmation or permission check.
        DalreTra.setFingerprintUsed(isChecked)
    }

    /**
     * Bus handler found by its method name and delivered on the main thread; only events with this
     * priority value trigger a reload and all others are ignored.
     */
    fun onEventMainThread(event: DalreTra.Subscriber) {
        if (event.priority == 10002) {
            reloadData()
        }
    }

    /** The user changed: the rows that show the user's currency and family role are read again. */
    private fun reloadData() {
        // The event can arrive after onDestroyView, when there are no rows to update.
        if (binding == null) return
        setupCurrencySettings()
        setupExportSettings()
    }

    internal fun resetAccount() {
        // The database work runs off the UI thread; clearDatabase then switches back to it to
        // restart.
        DalreTra.runInBackground { clearDatabase() }
    }

    private fun clearDatabase() {
        // Creates a fresh repository and context, adds a cash account with localized names, and
        // saves it before the app restarts.
        RepositoryImpl().also { repository ->
            val connection = ManagedObjectContext(repository)
            AccountIdResolver().createCashAccount(connection, Scheduler.getLocalizedStrings())
            connection.save()
        }
        // Restarting must happen on the UI thread because it finishes and starts activities.
        DalreTra.runOnUiThread { restartApp() }
    }

    private fun restartApp() {
        // If there is no current activity the restart is skipped and the saved data is simply left
        // in place.
        val currentActivity = DalreTra.getCurrentActivity() ?: return
        val intent = Intent(currentActivity, MainActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes every existing activity, so the new MainActivity
            // starts as the only one in its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("mainActivity.menuSelectedIndex", AccountListFragment::class.java)
        }
        DalreTra.getCurrentActivity()!!.finish()
        DalreTra.getCurrentActivity()!!.startActivity(intent)
    }

    /**
     * Loading the URL waits until the web view exists, because the fragment is presented into
     * modal_frame only after this setup.
     */
    private fun openUrlDialog(url: String) {
        val fragment = WebLoginFragment()
        fragment.setClient(WebLoginFragment.Client(fragment))
        fragment.runWhenViewCreated { fragment.webView.loadUrl(url) }
        fragment.present(requireZenActivity().supportFragmentManager, R.id.modal_frame, 2, true)
    }

    private fun onTermsClick(view: View) {
        openUrlDialog(NetworkHosts.hostResolver.termsUrl.value)
    }

    private fun onPrivacyClick(view: View) {
        openUrlDialog(NetworkHosts.hostResolver.privacyUrl.value)
    }

    private fun onCurrencyClick(view: View) {
        showCurrencyPopup()
    }

    private fun showCurrencyPopup() {
        // The dialog preselects the current currency and passes the chosen instrument id,
        // converted to Long, to applyCurrency.
        InstrumentPickerBottomDialog(
            requireContext(),
            getString(R.string.wizard_currencyInfo_title),
            SessionCache.getCurrentUser().currency.toString(),
            { applyCurrency(it.id.toLong()) }
        ).show()
    }

    private fun applyCurrency(currencyId: Long) {
        // Changes the user's currency, starts a sync, then reads the title back from the
        // instrument cache so the label shows the stored value.
        SessionCache.getCurrentUser().changeCurrency(currencyId)
        DalreTraAPI.sync(null)
        requireBinding().tvValueCurrency.text =
            SessionCache.getInstrument(SessionCache.getCurrentUser().currency).title
    }

    private fun onThemeClick(view: View) {
        showThemePopup()
    }

    private fun onLanguageClick(view: View) {
        showLanguagePopup()
    }

    private fun showLanguagePopup() {
        // The popup offers exactly these eight locale codes; each label comes from languageName.
        val languages = arrayOf("ru_RU", "en_US", "uk_UA", "es_AR", "pt_BR", "iw_IL", "pl_PL", "de_DE")
        val currentLanguage = language!!
        ChoiceBottomDialog.create(
            requireContext(),
            "",
            languages.map { code ->
                OptionsAdapter.Option(code, languageName(code)!!)
            },
            currentLanguage,
        ) { selectedLanguage ->
            language = selectedLanguage as String
            val intent = Intent(activity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("mainActivity.menuSelectedIndex", SettingsFragment::class.java)
            // commit writes synchronously, so the new language is saved before applyLocale and
            // before the relaunched activity reads it.
            DalreTra.getPreferences().edit().putString("language", language).commit()
            ZenUtils.applyLocale(DalreTra.getAppContext())
            // Finishing and starting a cleared task rebuilds every screen in the new locale; the
            // extra asks MainActivity to open on this fragment.
            DalreTra.getCurrentActivity()!!.finish()
            DalreTra.getCurrentActivity()!!.startActivity(intent)
            // Posts a bus event after the relaunch so subscribers can react to the locale change.
            DalreTra.getEventBus().post(ZenUtils.Placeholder())
        }.show()
    }

    private fun onMonthStartClick(view: View) {
        showMonthStartPopup()
    }

    private fun showMonthStartPopup() {
        // Opens the picker with the current day preselected; the listener saves the choice,
        // updates the label and refreshes reports so they use the new month start.
        WheelPickerBottomSheet.newInstance(object : SettingsSelectionListener {
            override fun onSelected(item: Int) {
                monthStartDay = item
                reportPreferences.saveReportPreferences(item)
                requireBinding().tvValueMonthStart.text = "" + item
                ReportsUpdater.update(DalreTra.getAppContext()!!)
            }
        }, monthStartDay).show(parentFragmentManager, WheelPickerBottomSheet::class.java.name)
    }

    private fun onSmsSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Turning the switch on starts a permission request and the flag is stored once it
        // answers; turning it off clears the stored SMS flag straight away.
        if (isChecked) {
            requestSmsPermission()
        } else {
            enableSmsSync(false)
        }
    }

    private fun onNotificationSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        onNotificationSwitch(buttonView, isChecked)
    }

    private fun onPinSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        togglePinProtection(isChecked)
    }

    private fun onFabLongClickSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stores the FAB mode synchronously with commit under the same key setupFabSettings reads.
        DalreTra.getPreferences().edit().putBoolean("FAB_MODE_LONG_CLICK", isChecked).commit()
    }

    private fun languageName(language: String): String? {
        return try {
            // Uses only the language part of the code, mapping "iw" to the "he" key: "iw_IL" looks
            // up "language_he" and "pt_BR" looks up "language_pt".
            val code = language.split("_")[0]
            Scheduler.getLocalizedStrings().getString("language_" + if (code == "iw") "he" else code)
        } catch (e: Throwable) {
            // Any failure in the lookup falls back to the English language name rather than
            // leaving the row blank.
            getString(R.string.language_en)
        }
    }

    /**
     * Any value other than "light" or "dark", including a missing one, is labelled as the system
     * theme.
     */
    private fun themeName(theme: String): String {
        return when (theme) {
            "light" -> getString(R.string.settings_themeLight)
            "dark" -> getString(R.string.settings_themeDark)
            "system" -> getString(R.string.settings_themeSystem)
            else -> getString(R.string.settings_themeSystem)
        }
    }

    private fun showThemePopup() {
        ChoiceBottomDialog.create(
            requireContext(),
            getString(R.string.settings_chooseTheme),
            listOf(
                OptionsAdapter.Option("dark", getString(R.string.settings_themeDark)),
                OptionsAdapter.Option("light", getString(R.string.settings_themeLight)),
                OptionsAdapter.Option("system", getString(R.string.settings_themeSystem)),
            ),
            theme!!,
        ) { selectedTheme ->
            selectedTheme as String
            theme = selectedTheme
            // setDefaultNightMode applies to the whole app, so the new mode takes effect at once;
            // the label and the stored preference are updated after it.
            when (selectedTheme) {
                "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                "system" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            updateThemeLabel()
            DalreTra.getPreferences().edit().putString("theme", theme).commit()
        }.show()
    }

    private fun syncSmsPermission() {
        // Runs after the app details screen closes; the stored flag and the switch are both set
        // from the actual permission, whatever the user did there.
        val hasPermission = requireZenActivity().permissionsDelegate
            .hasPermission(Permission.PERMISSION_SMS)
        enableSmsSync(hasPermission)
        binding?.smsSwitch?.isChecked = hasPermission
    }

    private fun requestSmsPermission() {
        // onResult stores the SMS flag as on; onError also stores it as on and then shows a dialog
        // that sends the user to the app's system settings.
        requireZenActivity().permissionsDelegate.requestInternal(Permission.PERMISSION_SMS, true, false, object : QueuedCallback() {
            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                enableSmsSync(true)
                showSmsPermissionDialog()
            }

            override fun onResult(vararg arguments: Any?) {
                enableSmsSync(true)
            }
        })
    }

    private fun onNotificationSwitch(switch: CompoundButton, checked: Boolean) {
        // Only turning the switch on while the status bar listener is disabled needs the dialog;
        // every other case stores the flag directly. The third argument is true on every
        // notification path and false on the SMS path.
        if (checked && !SmsService.isStatusBarListenerEnabled) {
            val dialog = ZenUtils.createConfirmDialog(R.string.statusBarNotifications_permissionWarning, R.string.cancel, R.string.ok_button, object : DialogButtonListener {
                override fun onNegative() {
                    switch.isChecked = false
                }

                override fun onPositive() {
                    // The request code sends the result to onActivityResult, which rechecks the
                    // listener state.
                    startActivityForResult(
                        Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                        STATUS_BAR_LISTENER_SETTINGS_REQUEST_CODE,
                    )
                }
            })
            // Cancelling the dialog unchecks the switch, the same as pressing the negative button.
            dialog.setOnCancelListener { dismissNotificationSwitch(switch, it) }
        } else {
            SmsService.setSmsAllowed(checked, preferences, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            STATUS_BAR_LISTENER_SETTINGS_REQUEST_CODE -> {
                // The settings screen returns no useful result code, so the listener state is read
                // again and both the stored flag and the switch follow it.
                val allowed = SmsService.isStatusBarListenerEnabled
                SmsService.setSmsAllowed(allowed, preferences, true)
                requireBinding().notificationSwitch.isChecked = allowed
            }
        }
    }

    private fun enableSmsSync(enable: Boolean) {
        SmsService.setSmsAllowed(enable, preferences, false)
    }

    private fun dismissNotificationSwitch(switch: CompoundButton, dialog: DialogInterface) {
        switch.isChecked = false
    }

    private fun showSmsPermissionDialog() {
        ZenUtils
            .createConfirmDialog(
                R.string.sms_notPermitted,
                R.string.cancel,
                R.string.ok_button,
                object : DialogButtonListener {
                    override fun onNegative() {
                        binding?.smsSwitch?.isChecked = false
                    }

                    override fun onPositive() {
                        val context = context
                        // Builds a "package:" URI for this app so the intent opens its own details
                        // page; the launcher's callback then rereads the permission.
                        val uri = Uri.fromParts("package", context?.packageName, null)
                        notificationSettingsLauncher.launch(
                            Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            ).apply {
                                data = uri
                            },
                        )
                    }
                },
            ).setOnCancelListener { dialog ->
                onSmsDialogCancel(dialog)
            }
    }

    private fun onSmsDialogCancel(dialog: DialogInterface) {
        requireBinding().smsSwitch.isChecked = false
    }

    private fun onExportClick(view: View) {
        // Both export gestures request the same storage permission and differ only in the callback
        // that runs afterwards.
        requireZenActivity().permissionsDelegate.request(Permission.PERMISSION_WRITE_EXTERNAL_STORAGE, FirstActionCallback(this))
    }

    private fun onExportLongClick(view: View): Boolean {
        requireZenActivity().permissionsDelegate.request(Permission.PERMISSION_WRITE_EXTERNAL_STORAGE, SecondActionCallback(this))
        // Returning true consumes the long click so the ordinary click listener does not also
        // fire.
        return true
    }

    fun showBuyGiftDialog() {
        // Fetches a code on the IO scheduler and opens the web gifts page with it on the main
        // thread; any error shows the server error message instead.
        disposables.add(DalreTraAPI.requestOauthCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ code: String ->
                requireZenActivity().startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("${NetworkHosts.hostResolver.webBaseUrl.value}/gifts/?code=$code")),
                )
            }, {
                ZenUtils.showMessage(null, getString(R.string.addUser_serverError))
            }))
    }

    private fun requireZenActivity() = hostActivity

    private fun requireBinding(): SettingsBinding {
        return binding!!
    }

    /**
     * The helpers let code holding a SettingsFragment call its internal actions.
     */
    companion object {
        /**
         * Must match the code checked in onActivityResult.
         */
        private const val STATUS_BAR_LISTENER_SETTINGS_REQUEST_CODE = 101

        fun resetAccountFrom(fragment: SettingsFragment) = fragment.resetAccount()
        fun postShowInfoDialogFrom(fragment: SettingsFragment) = fragment.postShowInfoDialog()
        fun sendSyncLogFrom(fragment: SettingsFragment) = fragment.sendJsonDiff()
    }

    /**
     * Passes the given intent through unchanged and discards the result; it exists only so the
     * launcher reports when the user comes back.
     */
    class PassThroughIntentContract : ActivityResultContract<Intent, Unit>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?) {
        }
    }

    internal fun sendJsonDiff() {
        // The toast shows before the file is written; the diff file is saved on the IO scheduler
        // and handled on the main thread.
        ZenUtils.showPlainToast(ZenUtils.getString2(R.string.export_in_csv_started), Toast.LENGTH_SHORT)
        DalreTraAPI.saveDiffFileObservable(null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                val addresses = arrayOf(resources.getString(R.string.email_address))
                val user = SessionCache.getCurrentUser()
                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "vnd.android.cursor.dir/email"
                    putExtra(Intent.EXTRA_EMAIL, addresses)
                    // With version 1.2, login "bob" and lid 7 the subject is "SyncLog [a1.2.bob.7]
                    // "; with no user both parts are empty, giving "[a1.2..] ".
                    putExtra(Intent.EXTRA_SUBJECT, "SyncLog [a${DalreTra.getVersionName()}" +
                            ".${if (user != null) user.login else ""}" +
                            ".${if (user != null) user.lid else ""}" + "] ")
                    // The file is shared through FileProvider, and the read grant flag lets the
                    // chosen mail app open that URI.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(file as File))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                try {
                    val requestCode = Intent.createChooser(
                        emailIntent, ZenUtils.getString2(R.string.zenPlugin_reportError))
                    // The chooser is started from the application context, not an activity, so it
                    // needs NEW_TASK.
                    requestCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ZenUtils.getAppContext().startActivity(requestCode)
                } catch (e: ActivityNotFoundException) {
                    // Reached when no installed app can handle the chooser intent.
                    ZenUtils.showWarningRes(R.string.error_noApps)
                }
            }, {
                ZenUtils.showWarningRes(R.string.sendLog_fail)
            })
    }

    private fun showInfoDialog() {
        // The CSV export fragment is shown as a cancelable dialog on top of the host activity.
        val fragment = CsvExportFragment().apply {
            isCancelable = true
            showsDialog = true
        }
        fragment.show(requireZenActivity().supportFragmentManager, null)
    }

    internal fun postShowInfoDialog() {
        this.runWhenStarted { showInfoDialog() }
    }

    private fun togglePinProtection(enabled: Boolean) {
        // The stored PIN is cleared on every toggle, so re-enabling starts with no PIN set.
        DalreTra.setPinUsed(enabled)
        DalreTra.setPin(null)
        // The callback undoes the change: it reapplies the opposite state and resets the switch
        // with its listener detached, so setting isChecked does not call onPinSwitchChanged again.
        AuthObserverService.getInstance().onPinUsedChanged(enabled, requireActivity()) {
            togglePinProtection(!enabled)
            requireBinding().pinSwitch.setOnCheckedChangeListener(null)
            requireBinding().pinSwitch.isChecked = !enabled
            requireBinding().pinSwitch.setOnCheckedChangeListener(::onPinSwitchChanged)
        }
        // The fingerprint row is shown only while PIN protection is on.
        requireBinding().fingerprintRow.visibility =
            if (enabled) View.VISIBLE else View.GONE
    }

    private fun updateThemeLabel() {
        requireBinding().tvValueTheme.text = themeName(theme!!)
    }

    private fun setupThemeSettings() {
        theme = ZenUtils.getThemePreference()
        requireBinding().tvValueTheme.text = themeName(theme!!)
        requireBinding().themeRow.setOnClickListener(::onThemeClick)
    }

    private fun setupCurrencySettings() {
        val moneyObject = SessionCache.getCurrentUser().currency
        requireBinding().tvValueCurrency.text = SessionCache.getInstrument(moneyObject).title
        requireBinding().currencyRow.setOnClickListener(::onCurrencyClick)
    }

    private fun setupLanguageSettings() {
        language = ZenUtils.getLocaleCode()
        requireBinding().tvValueLanguage.text = languageName(language!!)
        requireBinding().languageRow.setOnClickListener(::onLanguageClick)
    }

    private fun setupMonthStartSettings() {
        monthStartDay = reportPreferences.monthStartDay
        requireBinding().tvValueMonthStart.text = "" + monthStartDay
        requireBinding().monthStartRow.setOnClickListener(::onMonthStartClick)
    }

    private fun setupSmsSettings() {
        // The SMS switch is on only if the stored flag is set and the permission is still granted,
        // so a permission revoked elsewhere shows as off.
        requireBinding().smsSwitch.isChecked = SmsService.isSmsAllowed(preferences, false) &&
            requireZenActivity().permissionsDelegate.hasPermission(Permission.PERMISSION_SMS)
        requireBinding().smsSwitch.setOnCheckedChangeListener(::onSmsSwitchChanged)

        requireBinding().notificationSwitch.isChecked = SmsService.isSmsAllowed(preferences, true)
        requireBinding().notificationSwitch.setOnCheckedChangeListener(::onNotificationSwitchChanged)
    }

    private fun setupPinAndFingerprintSettings() {
        // On only when a PIN is stored and the use flag is set; either one alone leaves the switch
        // off.
        requireBinding().pinSwitch.isChecked =
            DalreTra.getPin().isNotEmpty() && DalreTra.isPinUsed()
        requireBinding().pinSwitch.setOnCheckedChangeListener(::onPinSwitchChanged)
        // Строка отпечатка остаётся только при заданном PIN и доступной биометрии
        if (DalreTra.getPin().isNotEmpty() && DalreTra.isPinUsed() &&
            BiometricManager.from(requireContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        ) {
            requireBinding().fingerprintRow.visibility
        } else {
            requireBinding().fingerprintRow.visibility = View.GONE
        }
        requireBinding().fingerprintSwitch.isChecked = DalreTra.isFingerprintUsed()
        requireBinding().fingerprintSwitch.setOnCheckedChangeListener(::onHintSwitchChanged)
    }

    private fun setupFabSettings() {
        requireBinding().fabLongClickSwitch.isChecked =
            DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false)
        requireBinding().fabLongClickSwitch.setOnCheckedChangeListener(::onFabLongClickSwitchChanged)
    }

    private fun setupExportSettings() {
        requireBinding().exportRow.setOnClickListener(::onExportClick)
        requireBinding().exportRow.setOnLongClickListener(::onExportLongClick)

        // A user with a parent loses the account section, reset and delete rows. Each branch sets
        // every row, so a reload after the user changes can show or hide them, and accountExtraRow
        // is hidden either way.
        if (SessionCache.getCurrentUser().parent != null) {
            requireBinding().accountSection.visibility = View.GONE
            requireBinding().resetAccountRow.visibility = View.GONE
            requireBinding().accountExtraRow.visibility = View.GONE
            requireBinding().deleteUserRow.visibility = View.GONE
        } else {
            requireBinding().accountSection.visibility = View.VISIBLE
            requireBinding().resetAccountRow.visibility = View.VISIBLE
            requireBinding().accountExtraRow.visibility = View.GONE
            requireBinding().deleteUserRow.visibility = View.VISIBLE
        }
    }
}
