/*
 * A no-argument callback that opens SubscribeActivity by starting an explicit Intent from the
 * activity held by the view model's component.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import android.content.Intent
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import unnamed.ActivityHolder
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenPluginSyncSettingsScreenClosure3x1x1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // The cast throws if activityHolder is not an ActivityHolder, so the component must supply
    // that type.
    with((holder.viewModel.component().activityHolder as ActivityHolder)) {
      activity.startActivity(Intent(activity, SubscribeActivity::class.java))
    }
  }
}
