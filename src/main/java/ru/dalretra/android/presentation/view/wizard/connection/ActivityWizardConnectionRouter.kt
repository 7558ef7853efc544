/*
 * Implements ConnectionStepListener by starting PluginConnectionActivity for a result on each step
 * change. It uses request code 2, which is the code WizardConnectionMainFragment.onActivityResult
 * handles.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.app.Activity
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.mobile.presentation.presenter.wizard.connection.ConnectionStepListener
import delegates.weak

/**
 * Создаёт экран подключения
 */
class ActivityWizardConnectionRouter(activity: Activity) : ConnectionStepListener {
    /**
     * Read through the weak delegate; when it yields null, onStepChanged starts nothing.
     */
    private val activity: Activity? by weak(activity)

    override fun onStepChanged() {
        activity?.let { activity: Activity ->
            activity.startActivityForResult(PluginConnectionActivity.createAddIntent(activity, false, true), 2)
        }
    }
}
