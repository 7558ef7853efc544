/*
 * Shows or hides the send-log view from a has-log flag, animating only when it really moves
 * between GONE and shown, and routes its clicks to the presenter's sendLog.
 */
package ru.dalretra.android.presentation.view.pluginconnection.syncsettings

import android.view.View
import ru.dalretra.android.support.ViewAnimations
import app.binding2.FragmentPluginSyncSettingsBinding

// Waits for the progress animation to finish, then shows or hides the "send log" block
internal suspend fun PluginSyncSettingsFragment.updateSendLogVisibility(
    binding: FragmentPluginSyncSettingsBinding,
    hasLog: Boolean,
) {
    progressAnimator.stop()
    if (hasLog) {
        // The listener is set again each time a log exists, replacing any earlier one.
        binding.viewSendLog.setOnClickListener { presenter.sendLog() }
        if (binding.viewSendLog.visibility == View.GONE) {
            ViewAnimations.expand(binding.viewSendLog)
        } else {
            // A view that is already VISIBLE or INVISIBLE is shown without animation.
            binding.viewSendLog.visibility = View.VISIBLE
        }
    } else {
        if (binding.viewSendLog.visibility == View.VISIBLE) {
            ViewAnimations.collapse(binding.viewSendLog)
        } else {
            binding.viewSendLog.visibility = View.GONE
        }
    }
}
