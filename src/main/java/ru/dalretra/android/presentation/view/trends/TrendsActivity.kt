/*
 * Hosts the trends fragment under a toolbar with an up arrow. On first creation it adds the
 * fragment into the content frame, and later calls to showFragment replace it with a slide
 * animation and push a back stack entry. A back press goes first to the top fragment if it is a
 * BaseZenFragment that handles it, then to the base class. Snackbars are anchored to the content
 * frame.
 */
package ru.dalretra.android.presentation.view.trends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.binding2.EmptyWhiteToolbarActivityBinding
import app.screens.TrendFragment
import com.google.android.material.snackbar.Snackbar
import activity.host.ToolbarActivity
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment

/**
 * Allows user to see trends
 */
class TrendsActivity : ToolbarActivity() {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, TrendsActivity::class.java)
        }
    }

    private lateinit var binding: EmptyWhiteToolbarActivityBinding

    override fun showSnackbar(length: Int, text: String?, actionText: String?, listener: View.OnClickListener?) {
        // Null or empty text shows nothing, and the action button is added only when actionText is
        // non-null.
        if (!text.isNullOrEmpty()) {
            val snackbar = Snackbar.make(binding.contentFrame, text, length)
            if (actionText != null) {
                snackbar.setAction(actionText, listener)
            }
            snackbar.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is inflated before super.onCreate so that binding is already set if the base
        // class's startup calls initToolbar or showSnackbar, both of which read it.
        binding = EmptyWhiteToolbarActivityBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(TrendFragment())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initToolbar() {
        super.initToolbar()
        binding.toolbar.title = getString(R.string.screen_trends)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showFragment(fragment: Fragment) {
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_frame, fragment, fragment.javaClass.name)
                    .commit()
        } else
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                    .addToBackStack(fragment.javaClass.name)
                    .commit()
    }

    override fun popFragmentStack(fragmentManager: FragmentManager?): Boolean {
        val currentFragment = supportFragmentManager.fragments.lastOrNull() as? BaseZenFragment
        if (currentFragment != null && currentFragment.isBackHandled())
            return true
        return super.popFragmentStack(fragmentManager)
    }
}
