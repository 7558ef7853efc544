/*
 * Hosts the settings screen by showing one SettingsFragment in content_frame under a toolbar with
 * an Up arrow. An optional Action put into the intent by createIntent is read once in onCreate and
 * removed from the intent. It is then deferred until the fragment has started. Back handling first
 * asks the top fragment whether it consumes the event, and only then falls back to the base class.
 * A progress overlay and snackbars are drawn over the same inflated layout. The activity recreates
 * itself on every restart.
 */
package ru.dalretra.android.presentation.view.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.snackbar.Snackbar

import activity.host.ToolbarActivity

import app.binding2.EmptyWhiteToolbarActivityBinding

import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * [Activity] для настроек
 */
class SettingsActivity : ToolbarActivity() {

    private lateinit var binding: EmptyWhiteToolbarActivityBinding

    /**
     * Adds the fragment when the manager holds none and replaces the current one otherwise; either
     * way the fragment's class name becomes its tag.
     */
    private fun showFragment(fragment: Fragment) {
        if (supportFragmentManager.fragments.isEmpty())
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, fragment, fragment::class.java.name)
                .commit()
        else
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, fragment::class.java.name)
                .commit()
    }

    override fun popFragmentStack(fragmentManager: FragmentManager): Boolean {
        // Only the most recently added fragment is asked; if it is not a BaseZenFragment, or
        // returns false, the base class pops the stack as usual.
        val activeFragment = supportFragmentManager.fragments.last() as? BaseZenFragment
        return if (activeFragment?.isBackHandled() == true) true else super.popFragmentStack(fragmentManager)
    }

    override fun showSnackbar(duration: Int, message: String?, actionText: String?, listener: View.OnClickListener?) {
        // A null or empty message shows nothing; the action button is added only when actionText
        // is non-null.
        if (message.isNullOrEmpty()) return
        val snackbar = Snackbar.make(binding.contentFrame, message, duration)
        if (actionText != null) snackbar.setAction(actionText, listener)
        snackbar.show()
    }

    override fun initToolbar() {
        super.initToolbar()

        binding.toolbar.title = getString(R.string.screen_settings)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun showProgress(show: Boolean, message: String?) {
        val progressLayout = binding.progressLayout
        val progressText = binding.progressText
        if (show) {
            progressLayout.visibility = View.VISIBLE
            // The status bar is tinted with shadow composited over onSurface so that it darkens
            // together with the overlay, and it goes back to plain onSurface when the overlay is
            // hidden.
            window.statusBarColor = ZenColor.run { shadow.compositeOver(onSurface) }.toArgb()
            // With no message the text line is hidden, so only the progress layout itself is
            // visible.
            if (message.isNullOrEmpty())
                progressText.visibility = View.GONE
            else {
                progressText.text = message
                progressText.visibility = View.VISIBLE
            }
        } else {
            progressLayout.visibility = View.GONE
            window.statusBarColor = ZenColor.onSurface.toArgb()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate, so binding is already set if the base class's onCreate
        // reaches an override that uses it, such as initToolbar.
        binding = EmptyWhiteToolbarActivityBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val fragment = SettingsFragment()
        // parse and invoke action from intent
        if (intent.getSerializableExtra(INTENT_KEY_ACTION) == Action.SHOW_BUY_GIFT) {
            // Removing the extra keeps the dialog from opening again when the activity is rebuilt
            // with the same intent, as happens through recreate in onRestart.
            intent.removeExtra(INTENT_KEY_ACTION)
            // The dialog is shown only once the fragment has started, not while onCreate is still
            // running.
            fragment.runWhenStarted {
                fragment.showBuyGiftDialog()
            }
        }
        showFragment(fragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar Up arrow is handled exactly like the system Back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // Each return from the stopped state rebuilds the whole activity and a new
        // SettingsFragment; the action extra is already gone by then.
        recreate()
    }

    /**
     * Actions that can be handled during activity start
     * @see createIntent
     * @see SettingsActivity.onCreate
     */
    enum class Action {
        /**
         * Opens the buy-gift dialog in SettingsFragment once it has started.
         */
        SHOW_BUY_GIFT
    }

    companion object {
        /**
         * The Action is stored under this key as a Serializable extra.
         */
        private const val INTENT_KEY_ACTION = "action"

        /**
         * Create intent to start [SettingsActivity] and (optionally) invoke some actions.
         * @param context activity context
         * @param action action to be invoked during [SettingsActivity] start.
         * @see [Action]
         */
        fun createIntent(context: Context, action: Action? = null): Intent =
            Intent(context, SettingsActivity::class.java).also { intent ->
                action?.let {
                    // put serializable action to intent by default string key
                    intent.putExtra(INTENT_KEY_ACTION, action)
                }
            }
    }
}
