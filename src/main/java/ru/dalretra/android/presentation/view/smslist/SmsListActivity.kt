/*
 * Hosts the SMS list screen: on first creation it puts an SmsListView fragment into the content
 * frame under a titled toolbar with an up arrow. Later fragments replace the current one with a
 * slide animation and go on the back stack. Back, from the system or the up arrow, first asks the
 * top fragment whether it consumes the event.
 */
package ru.dalretra.android.presentation.view.smslist

import activity.host.ToolbarActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.binding2.EmptyWhiteToolbarActivityBinding
import com.google.android.material.snackbar.Snackbar
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.viper.modules.smslist.SmsListView

class SmsListActivity : ToolbarActivity() {

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, SmsListActivity::class.java)
    }

    private lateinit var binding: EmptyWhiteToolbarActivityBinding

    /**
     * The first fragment is added with no back-stack entry, so going back from it leaves the
     * activity; any later one replaces it and is recorded under its class name so back restores
     * the previous one.
     */
    private fun showFragment(fragment: Fragment) {
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    // The top fragment gets the first chance to handle going back.
    override fun popFragmentStack(fm: FragmentManager): Boolean {
        val fragment = supportFragmentManager.fragments.lastOrNull() as? BaseZenFragment

        return fragment?.let {
            // takeIf turns false into null, so this returns true only when the fragment handles
            // back; false, or a top fragment that is not a BaseZenFragment, falls through to the
            // default pop.
            it.isBackHandled().takeIf { isBackHandled -> isBackHandled }
        } ?: super.popFragmentStack(fm)
    }

    override fun showSnackbar(
        length: Int,
        text: String?,
        action: String?,
        listener: View.OnClickListener?
    ) {
        // Null or empty text shows no snackbar; the action button is added only when action is
        // non-null.
        if (!text.isNullOrEmpty()) {
            Snackbar.make(
                binding.contentFrame,
                text,
                length
            ).apply {
                action?.let { setAction(it, listener) }
            }.show()
        }
    }

    override fun initToolbar() {
        super.initToolbar()

        binding.toolbar.title = getString(R.string.screen_smsList)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initToolbar reads binding.toolbar, so the binding is inflated before super.onCreate and
        // any toolbar setup it triggers.
        binding = EmptyWhiteToolbarActivityBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(SmsListView())
        }
    }
}
