/*
 * Hosts the family access screen as a fragment inside a toolbar activity. On first creation
 * onCreate passes a new FamilyAccessFragment to showFragment, which puts it into
 * R.id.content_frame. When the toolbar up arrow is tapped or a fragment stack pop is requested,
 * popFragmentStack first lets the topmost BaseZenFragment consume the step and only then falls
 * back to the base handling.
 */
package ru.dalretra.android.presentation.view.familyaccess

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import activity.host.ToolbarActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ui.familyaccess.FamilyAccessFragment

class FamilyAccessActivity : ToolbarActivity() {

    private fun showFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        // The first fragment is added with no animation and no back-stack entry, so back from it
        // leaves the activity. Any later fragment replaces the current one with a slide and is
        // pushed under its class name, so back returns to the previous one.
        if (fm.fragments.isEmpty()) {
            fm.beginTransaction()
                .add(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        } else {
            fm.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                )
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    private fun createFamilyAccessFragment(): FamilyAccessFragment = FamilyAccessFragment()

    override fun popFragmentStack(fm: FragmentManager): Boolean {
        // lastOrNull gives null when no fragment is attached, which falls through to the base
        // handling.
        val current = supportFragmentManager.fragments.lastOrNull()
        // A BaseZenFragment reporting isBackHandled swallows the step, so nothing is popped.
        if (current is BaseZenFragment && current.isBackHandled) return true
        return super.popFragmentStack(fm)
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        // showFragment targets R.id.content_frame, so this layout must contain that container.
        setContentView(R.layout.empty_activity)
    }

    override fun initToolbar() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first create; after a config change the restored fragment is kept.
        if (savedInstanceState == null) {
            showFragment(createFamilyAccessFragment())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves exactly like the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object Launcher {

        fun createIntent(context: Context): Intent {
            return Intent(context, FamilyAccessActivity::class.java)
        }
    }
}
