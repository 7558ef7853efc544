/*
 * Opens the edit screen for a parsed event by starting EditActivity for a result from the host
 * activity, with request code 7500.
 */
package ru.dalretra.android.viper.modules.smslist

import androidx.fragment.app.FragmentActivity
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.AccountEditFragment

class SmsListRouter(private val fragmentActivity: FragmentActivity) : SmsListRouterInput {
    override fun showDetails(event: AccountEditFragment.AccountFragmentArgs) {
        fragmentActivity.apply {
            startActivityForResult(EditActivity.createIntentForEvent(this, event), 7500)
        }
    }
}
