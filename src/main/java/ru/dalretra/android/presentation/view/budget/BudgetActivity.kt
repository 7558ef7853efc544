/*
 * Hosts the budget screen in a toolbar activity. It sets a plain layout before toolbar setup,
 * gives the toolbar its title and up arrow, and on first creation places a BudgetView fragment in
 * the content frame. The up arrow is routed to onBackPressed. popFragmentStack lets the first
 * fragment claim a back press before the base class pops the stack.
 */
package ru.dalretra.android.presentation.view.budget

import activity.host.ToolbarActivity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.viper.modules.budget.BudgetView

class BudgetActivity : ToolbarActivity() {

    companion object Factory {

        fun createIntent(context: Context): Intent {
            return Intent(context, BudgetActivity::class.java)
        }
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        // The layout is set in the hook that comes before toolbar setup.
        setContentView(R.layout.empty_white_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()
        toolbar.setTitle(getString(R.string.screen_budget))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            replaceFragment(createBudgetView())
        }
        // Lets the system choose the orientation for this screen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like the back button and is reported as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun popFragmentStack(fm: FragmentManager?): Boolean {
        // Only the first fragment in the manager is asked. If it is not a BaseZenFragment, or does
        // not handle back, the base class pops the stack.
        val f = supportFragmentManager.fragments.firstOrNull() as? BaseZenFragment
        return f?.isBackHandled == true
                || super.popFragmentStack(fm)
    }

    private fun replaceFragment(fragment: Fragment) {
        // The first fragment is added without a back-stack entry, so back does not return to an
        // empty frame. Later fragments replace it with a slide animation and are pushed onto the
        // back stack under their class name.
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

    private fun createBudgetView(): BudgetView {
        return BudgetView()
    }
}
