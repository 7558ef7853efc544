/*
 * Hosts the Compose screen for expired reminder markers and gives the action classes and list rows
 * in this package their shared view model. onCreate builds a dependency subcomponent, injects a
 * view model provider, takes the view model from it and only then sets the content, so anything
 * that reads viewModel needs onCreate to have finished. The subcomponent gets a callback that
 * loads a marker by id off the UI thread and shows its popup menu on the UI thread. onResume calls
 * the view model on every return to the screen, and a companion helper gives a short vibration.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import activity.host.BaseActivity
import javax.inject.Provider
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.ExpiredReminderMarkerListSubcomponent
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist.ExpiredReminderMarkerListViewModel

class ExpiredReminderMarkerListActivity : BaseActivity() {
    @Inject
    lateinit var viewModelProvider: Provider<ExpiredReminderMarkerListViewModel>

    /**
     * Set once in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ExpiredReminderMarkerListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inject(this) must come before viewModelProvider.get() below, or the lateinit provider is
        // still unset.
        DalreTra.getAppComponent()
            .createHistoryScreen(
                ExpiredReminderMarkerListSubcomponent(
                    lifecycleScope,
                    { reminderMarkerId ->
                        DalreTra.runInBackground {
                            // The id is put straight into the query text. If no row matches, the
                            // callback ends quietly and no menu appears.
                            val reminderMarker = ObjectTable.fetchOne(
                                ReminderMarker::class.java,
                                "id = '$reminderMarkerId'"
                            ) as ReminderMarker? ?: return@runInBackground
                            // The popup is a view, so it is built and shown back on the UI thread
                            // after the fetch.
                            DalreTra.runOnUiThread {
                                val holder = ReminderMenuHolder(this@ExpiredReminderMarkerListActivity)
                                holder.link(reminderMarker)
                                holder.show()
                            }
                        }
                    }
                )
            )
            .inject(this)

        viewModel = viewModelProvider.get()

        setContent {
            ZenTheme {
                ExpiredReminderMarkerListContent(activity = this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after the first onCreate and again each time the activity comes back to the
        // foreground.
        viewModel.onArchiveClick()
    }

    companion object {
        /**
         * Static entry point so list rows holding only the activity reference can reach the
         * private vibrate.
         */
        fun triggerVibration(activity: ExpiredReminderMarkerListActivity) {
            activity.vibrate()
        }
    }

    private fun vibrate() {
        val sdkVersion = Build.VERSION.SDK_INT
        // On Android 12 (API 31) and up the vibrator comes from VibratorManager. Older levels use
        // the deprecated VIBRATOR_SERVICE lookup.
        val vibrator: Vibrator = if (sdkVersion >= Build.VERSION_CODES.S) {
            val vibratorManager =
                getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        // Every branch gives one 50 ms pulse. Only the vibrate overload differs between levels.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        50L,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        50L,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            }
        } else {
            // Below API 26 no VibrationEffect exists, so the plain duration overload is used.
            @Suppress("DEPRECATION")
            vibrator.vibrate(50L)
        }
    }
}
