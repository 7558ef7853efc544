/*
 * Hosts a catalog list screen chosen by an intent extra. createIntent stores a Model value, and
 * onCreate reads it back and builds either TagListFragment or MerchantListFragment. On a fresh
 * start only, showFragment places that fragment in content_frame. Back handling first lets a
 * topmost BaseZenFragment consume the action, and the toolbar's up button goes through
 * onBackPressed. Snackbars are anchored to the content frame.
 */
package ru.dalretra.android.presentation.view

import activity.host.ToolbarActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import app.binding2.EmptyWhiteToolbarActivityBinding
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.MerchantListFragment
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.android.fragments.TagListFragment

class CatalogActivity : ToolbarActivity() {

    /**
     * Assigned at the start of onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: EmptyWhiteToolbarActivityBinding

    /**
     * Because the first fragment never enters the back stack, popping returns to it but cannot
     * remove it from content_frame.
     */
    private fun showFragment(fragment: Fragment) {
        // Both branches tag the fragment with its class name. Only later fragments get addToBackStack(...) with
        // that name and the slide animations; the first one shown gets neither.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        } else {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    override fun popFragmentStack(fragmentManager: FragmentManager): Boolean {
        // The topmost fragment gets the first chance to consume the back action
        val lastFragment = supportFragmentManager.fragments.lastOrNull()
        // Any other fragment type, or no fragment at all (lastOrNull gives null), goes straight to
        // the inherited handling.
        if (lastFragment is BaseZenFragment) {
            if (lastFragment.isBackHandled()) {
                return true
            }
        }
        return super.popFragmentStack(fragmentManager)
    }

    override fun showSnackbar(duration: Int, message: String?, actionText: String?, listener: View.OnClickListener?) {
        // A null or empty message shows nothing. A non-null actionText attaches the listener even
        // when the listener is null.
        if (!message.isNullOrEmpty()) {
            val snack = Snackbar.make(binding.contentFrame, message, duration)
            if (actionText != null) {
                snack.setAction(actionText, listener)
            }
            snack.show()
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The arrow's click arrives as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Set before super.onCreate, so any override reached from the base onCreate finds binding
        // initialized.
        binding = EmptyWhiteToolbarActivityBinding.inflate(layoutInflater)
        super.onCreate(bundle)
        setContentView(binding.root)
        // If the extra is missing or is neither TAG nor MERCHANT, onCreate returns early and
        // content_frame stays empty.
        val fragment: Fragment = when (intent.getSerializableExtra(EXTRA_MODEL)) {
            Model.TAG -> TagListFragment()
            Model.MERCHANT -> MerchantListFragment()
            else -> return
        }
        // On recreation the fragment manager restores the previous fragments itself, so the newly
        // built fragment is simply dropped rather than added a second time.
        if (bundle == null) {
            showFragment(fragment)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves exactly like the system back action.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_MODEL = "model"
        /**
         * The Model goes in as a serializable extra and is matched again in onCreate through
         * getSerializableExtra.
         */
        fun createIntent(context: Context, model: Model): Intent {
            return Intent(context, CatalogActivity::class.java).apply {
                putExtra(EXTRA_MODEL, model)
            }
        }
    }
}
