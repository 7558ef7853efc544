/*
 * Shows and edits notification settings by category. The presenter passes a NotificationSettings
 * to showSettings, which shows a row for each non-null field and hides the rest. Each user change
 * rebuilds a full NotificationSettings from the visible rows and sends it back through
 * onSettingsChanged. Toggle rows use switches. The financial-health and free-money-for-today rows
 * show a label picked in a bottom-sheet dialog, and that label text is the only stored selection;
 * it is mapped back to an enum by its list index. When showError is called, a dialog either opens
 * the system app settings, whose return triggers onSaveClicked, or calls onSaveClicked directly.
 */
package ru.dalretra.android.presentation.view.settings.notificationsettings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import inject.PresenterProvider
import ie.NotificationsScheduler
import app.binding2.NotificationSettingsFragmentBinding
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.NotificationSettingsModule
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsActions
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsView2

class NotificationSettingsView : BaseZenFragment(), NotificationSettingsView2 {

    companion object {
        private const val VISIBLE = View.VISIBLE
        private const val GONE = View.GONE
        /**
         * Tags the return from the app details screen that openAppSettings opens, so
         * onActivityResult can recognise it.
         */
        private const val OVERLAY_PERMISSION_REQ_CODE = 2
    }

    @Inject
    lateinit var presenterProvider: PresenterProvider<NotificationSettingsActions>
    /**
     * Set once in onCreate from the injected provider; it must be set before onCreateView calls
     * onStart.
     */
    lateinit var presenter: NotificationSettingsActions

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: NotificationSettingsFragmentBinding? = null
    private val binding: NotificationSettingsFragmentBinding
        get() = _binding!!

    /**
     * The order must match FinancialHealthNotificationState's declaration order, because enum
     * ordinals index into this list and list indexes index back into values(). The list is lazy so
     * the resources are read only after the fragment is attached.
     */
    private val financialHealthValues by lazy {
        listOf(
            resources.getString(R.string.notificationSettings_financialHealthEnabled),
            resources.getString(R.string.notificationSettings_financialHealthOnExcess),
            resources.getString(R.string.notificationSettings_financialHealthDisabled)
        )
    }

    /**
     * The order must match FreeMoneyForTodayNotificationState's declaration order, for the same
     * ordinal-to-index mapping.
     */
    private val freeMoneyForTodayValues by lazy {
        listOf(
            resources.getString(R.string.notificationSettings_freeMoneyForTodayAlways),
            resources.getString(R.string.notificationSettings_freeMoneyForTodayInMorning),
            resources.getString(R.string.notificationSettings_freeMoneyForTodayDisabled)
        )
    }

    /**
     * All four switches share this listener. It ignores which switch changed and always sends the
     * whole rebuilt settings.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        presenter.onSettingsChanged(buildSettings())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs whatever the result code is, so saving goes ahead whether or not the user changed
        // anything in system settings.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            presenter.onSaveClicked()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component must be built and injected here, before presenterProvider is read on the
        // next line.
        DalreTra.getAppComponent().createMerchantScreen(NotificationSettingsModule(this, lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NotificationSettingsFragmentBinding.inflate(inflater, container, false)
        // Started before the root is returned, so showSettings may run while the fragment has no
        // view yet.
        presenter.onStart()
        return binding.root
    }

    override fun onDestroyView() {
        // Drops the views so the fragment does not hold them after its view is gone.
        _binding = null
        super.onDestroyView()
    }

    override fun showSettings(settings: NotificationSettings) {
        // Captured once so the click handlers below keep the view that was current when the
        // settings were shown; the binding's root, as settings loaded at once arrive from
        // onCreateView, before the fragment has its view.
        val view = _binding?.root ?: return
        // Listeners are detached first so that setting isChecked below does not fire
        // onCheckedChangeListener and echo the loaded values back to the presenter.
        binding.switchTransactionsValue.setOnCheckedChangeListener(null)
        binding.switchFreeMoneyValue.setOnCheckedChangeListener(null)
        binding.switchReminderValue.setOnCheckedChangeListener(null)
        binding.switchPayOffValue.setOnCheckedChangeListener(null)
        if (settings.transactions != null) {
            binding.viewTransactionNotifications.visibility = VISIBLE
            binding.switchTransactionsValue.isChecked = settings.transactions!!
            // The listener is reattached only for rows that are shown, so hidden switches never
            // report changes.
            binding.switchTransactionsValue.setOnCheckedChangeListener(onCheckedChangeListener)
        } else {
            binding.viewTransactionNotifications.visibility = GONE
        }
        if (settings.financialHealth != null) {
            binding.viewFinancialHealthNotifications.visibility = VISIBLE
            // Example: a state with ordinal 1 shows the second string in financialHealthValues.
            binding.tvFinancialHealthValue.text = financialHealthValues[settings.financialHealth!!.ordinal]
            binding.viewFinancialHealthNotifications.setOnClickListener {
                // The index is read from the label at click time, not from the loaded settings, so
                // a choice made earlier in the dialog stays preselected.
                showFinancialHealthOptions(view, getFinancialHealthIndex())
            }
        } else {
            binding.viewFinancialHealthNotifications.visibility = GONE
        }
        if (settings.freeMoney != null) {
            binding.viewFreeMoneyNotifications.visibility = VISIBLE
            binding.switchFreeMoneyValue.isChecked = settings.freeMoney!!
            binding.switchFreeMoneyValue.setOnCheckedChangeListener(onCheckedChangeListener)
        } else {
            binding.viewFreeMoneyNotifications.visibility = GONE
        }
        if (settings.reminder != null) {
            binding.viewReminderNotifications.visibility = VISIBLE
            binding.switchReminderValue.isChecked = settings.reminder!!
            binding.switchReminderValue.setOnCheckedChangeListener(onCheckedChangeListener)
        } else {
            binding.viewReminderNotifications.visibility = GONE
        }
        if (settings.payOff != null) {
            binding.viewPayOffNotifications.visibility = VISIBLE
            binding.switchPayOffValue.isChecked = settings.payOff!!
            binding.switchPayOffValue.setOnCheckedChangeListener(onCheckedChangeListener)
        } else {
            binding.viewPayOffNotifications.visibility = GONE
        }
        if (settings.freeMoneyForToday != null) {
            binding.viewFreeMoneyForTodayNotifications.visibility = VISIBLE
            binding.tvFreeMoneyForTodayValue.text = freeMoneyForTodayValues[settings.freeMoneyForToday!!.ordinal]
            binding.viewFreeMoneyForTodayNotifications.setOnClickListener {
                showFreeMoneyOptions(
                    view,
                    getFreeMoneyIndex()
                )
            }
        } else {
            binding.viewFreeMoneyForTodayNotifications.visibility = GONE
        }
    }

    private fun getFinancialHealthIndex(): Int {
        // Trims the displayed label and looks it up in the list; the index equals the enum ordinal
        // as long as the label matches an entry exactly.
        return financialHealthValues.indexOf(binding.tvFinancialHealthValue.text.trim())
    }

    private fun getFreeMoneyIndex(): Int {
        return freeMoneyForTodayValues.indexOf(binding.tvFreeMoneyForTodayValue.text.trim())
    }

    /**
     * Hidden rows give null; visible rows give the switch state or the enum found from their
     * label. The argument order must follow the NotificationSettings constructor.
     */
    private fun buildSettings(): NotificationSettings {
        return NotificationSettings(
            if (binding.viewTransactionNotifications.visibility == VISIBLE) binding.switchTransactionsValue.isChecked else null,
            if (binding.viewFinancialHealthNotifications.visibility == VISIBLE) {
                // Example: a label found at index 2 gives values()[2], the third constant.
                FinancialHealthNotificationState.values()[getFinancialHealthIndex()]
            } else {
                null
            },
            if (binding.viewFreeMoneyNotifications.visibility == VISIBLE) binding.switchFreeMoneyValue.isChecked else null,
            if (binding.viewReminderNotifications.visibility == VISIBLE) binding.switchReminderValue.isChecked else null,
            if (binding.viewPayOffNotifications.visibility == VISIBLE) binding.switchPayOffValue.isChecked else null,
            if (binding.viewFreeMoneyForTodayNotifications.visibility == VISIBLE) {
                FreeMoneyForTodayNotificationState.values()[getFreeMoneyIndex()]
            } else {
                null
            }
        )
    }

    private fun showFinancialHealthOptions(view: View, selectedIndex: Int) {
        // Each option's id is its list index, so the dialog's selection is cast back to an Int
        // index.
        val options = financialHealthValues.mapIndexed { index, s -> OptionsAdapter.Option(index, s) }
        ChoiceBottomDialog.create(
            view.context,
            getString(R.string.notificationSettings_financialHealthTitle),
            options,
            selectedIndex
        ) { selected ->
            binding.tvFinancialHealthValue.text = financialHealthValues[selected as Int]
            // The label is updated first because buildSettings reads the choice back from it.
            presenter.onSettingsChanged(buildSettings())
        }.show()
    }

    private fun showFreeMoneyOptions(view: View, selectedIndex: Int) {
        val options = freeMoneyForTodayValues.mapIndexed { index, s -> OptionsAdapter.Option(index, s) }
        ChoiceBottomDialog.create(
            view.context,
            getString(R.string.notificationSettings_freeMoneyForTodayTitle),
            options,
            selectedIndex
        ) { selected ->
            binding.tvFreeMoneyForTodayValue.text = freeMoneyForTodayValues[selected as Int]
            presenter.onSettingsChanged(buildSettings())
            // Only this picker also calls the scheduler, passing the application context rather
            // than the activity.
            NotificationsScheduler.schedule(requireContext().applicationContext)
        }.show()
    }

    override fun showError() {
        AlertDialog.Builder(activity)
                .setTitle(R.string.notificationShowingPermission_title)
                .setMessage(R.string.notificationShowingPermission_message)
                .setCancelable(true)
                .setPositiveButton(R.string.notifications_importNotification_action_settings) { dialog, _ ->
                    openAppSettings()
                    // Saving is deferred here; it resumes in onActivityResult when the user
                    // returns from settings.
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    presenter.onSaveClicked()
                    dialog.dismiss()
                }
                .setOnCancelListener {
                    // Cancelling with back or an outside tap saves, the same as the negative
                    // button.
                    presenter.onSaveClicked()
                }
                .show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI opens the details screen of this app.
        intent.data = Uri.parse("package:" + requireActivity().packageName)
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
    }
}
