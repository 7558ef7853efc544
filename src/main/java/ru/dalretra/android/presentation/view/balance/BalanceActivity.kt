/*
 * Hosts the balance settings screen in a toolbar activity with an up arrow. On first creation it
 * shows the settings fragment. Any later fragment passed to showFragment replaces the current one
 * with a slide animation and a back-stack entry named after its class.
 */
package ru.dalretra.android.presentation.view.balance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import activity.host.ToolbarActivity
import ru.dalretra.android.R

class BalanceActivity : ToolbarActivity() {

    private fun showFragment(fragment: Fragment) {
        // The first fragment is added without a back-stack entry, so back from it leaves the
        // activity instead of showing an empty frame.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        setContentView(R.layout.empty_white_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()
        toolbar.title = getString(R.string.balanceSettings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the shown fragment, so adding one here
        // would create a duplicate.
        if (savedInstanceState == null) {
            showFragment(BalanceSettingsFragment.create())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up acts like back: it pops a replaced fragment first and finishes the activity
                // once only the first fragment remains.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, BalanceActivity::class.java)
        }
    }
}
