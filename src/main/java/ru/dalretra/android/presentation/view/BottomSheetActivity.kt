/*
 * Hosts fragments in two stacked layers, a bottom sheet and a full-screen container, and switches
 * which one is in front with short fade animations. `mode` records the front layer. Every show
 * method back-stacks its fragment with the tag as both fragment tag and entry name. The two pop
 * methods look up the entry that will be on top after the pop, and if its view lives in the other
 * container they switch layers before popping. Bottom-sheet mode adds a status-bar top margin and
 * full-screen mode removes it. `binding` is set in onCreate, so every other method needs onCreate
 * to have run first.
 */
package ru.dalretra.android.presentation.view

import activity.host.BaseActivity
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.binding2.BottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout

abstract class BottomSheetActivity : BaseActivity() {

    /**
     * Assigned in onCreate; any show or pop call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: BottomSheetBinding

    /**
     * Stays NONE until the first show call, which sets layer visibility directly without
     * animating.
     */
    private var mode = Mode.NONE

    override fun popFragmentStack(fm: FragmentManager?): Boolean {
        // The topmost fragment gets the first chance at back; if it handles it, nothing is popped
        // and mode is unchanged.
        if ((supportFragmentManager.fragments.lastOrNull() as? BaseZenFragment)?.isBackHandled() == true) {
            return true
        }

        // Popping the only entry would leave an empty host, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
            return true
        } else if (supportFragmentManager.backStackEntryCount > 1) {
            // Index count-2 is the entry that becomes the top after the pop; with 3 entries that
            // is index 1. The lookup by entry name works because the show methods use one string
            // for both tag and name.
            val fragment =
                supportFragmentManager.findFragmentByTag(supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name)
            // Mode changes only when the revealed fragment sits in the other container; a pop
            // within the same container just pops.
            if (mode == Mode.FULL_SCREEN && fragment?.view?.parent == binding.bottomSheetFragmentContainer) {
                hideBottomSheet()
                mode = Mode.BOTTOM_SHEET
            } else if (mode == Mode.BOTTOM_SHEET && fragment?.view?.parent == binding.fullScreenFragmentContainer) {
                animateBottomSheetIn()
                mode = Mode.FULL_SCREEN
            }
        }
        return super.popFragmentStack(fm)
    }

    /**
     * Pops the entry named tag and everything above it; returns false and pops nothing when no
     * fragment has that tag.
     */
    fun popFragmentUntil(fm: FragmentManager, tag: String): Boolean {
        return when {
            fm.findFragmentByTag(tag) == null -> false
            else -> {
                // Find the back stack entry that was added under this tag
                var index = fm.backStackEntryCount - 1
                // Walks down from the top until an entry named tag is found or index reaches -1.
                // With entries [A, B, C] and tag B, it stops at 1.
                while (
                    !(
                        index < 0 ||
                            fm.getBackStackEntryAt(index).name == tag
                        )
                ) {
                    index--
                }
                // Steps below the found entry to reach the fragment revealed by the inclusive pop;
                // in the example this is A at 0. If no entry had the tag, the index becomes -2 and
                // no layer switch happens.
                index--
                if (index >= 0) {
                    val fragment =
                        fm.findFragmentByTag(fm.getBackStackEntryAt(index).name)
                    if (mode == Mode.FULL_SCREEN && fragment?.view?.parent == binding.bottomSheetFragmentContainer) {
                        hideBottomSheet()
                        mode = Mode.BOTTOM_SHEET
                        // This branch pops and returns early; the other paths fall through to the
                        // same pop below.
                        fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        return true
                    } else if (mode == Mode.BOTTOM_SHEET && fragment?.view?.parent == binding.fullScreenFragmentContainer) {
                        animateBottomSheetIn()
                        mode = Mode.FULL_SCREEN
                    }
                }
                fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                true
            }
        }
    }

    fun showBottomSheetFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) {
        // Read before the transaction, so the first sheet fragment is added and later ones replace
        // it. Both are back-stacked, so popping brings back the previous one.
        val empty = binding.bottomSheetFragmentContainer.childCount == 0
        if (mode == Mode.NONE) {
            binding.bottomSheet.visibility = View.VISIBLE
            binding.fullScreen.visibility = View.GONE
            applyStatusBarPadding()
        } else if (mode == Mode.FULL_SCREEN) {
            // Coming from full screen, the full-screen layer fades out to reveal the sheet.
            hideBottomSheet()
        }
        mode = Mode.BOTTOM_SHEET
        val transaction = supportFragmentManager.beginTransaction()
        if (empty) {
            transaction.add(R.id.bottomSheetFragmentContainer, fragment, tag)
        } else {
            transaction.replace(R.id.bottomSheetFragmentContainer, fragment, tag)
        }
        transaction.addToBackStack(tag).commit()
    }

    fun showBottomSheetFragmentIfNotOnTop(
        fragment: BaseZenFragment,
        tag: String = fragment.javaClass.name
    ) {
        val findFragment = supportFragmentManager.findFragmentByTag(tag)
        // isVisible is also false for a fragment that exists but is hidden, so a new instance is
        // shown under the same tag.
        if (findFragment == null || !findFragment.isVisible) {
            showBottomSheetFragment(fragment, tag)
        }
    }

    fun showFullScreenFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) {
        // Uses the tag as fragment tag and back stack name, so popFragmentUntil can find it by
        // name.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fullScreenFragmentContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
        // commit() runs asynchronously, so this visibility switch takes place before the new
        // fragment is attached.
        if (mode == Mode.NONE) {
            binding.bottomSheet.visibility = View.GONE
            binding.fullScreen.visibility = View.VISIBLE
            clearStatusBarPadding()
        } else if (mode == Mode.BOTTOM_SHEET) {
            animateBottomSheetIn()
        }
        mode = Mode.FULL_SCREEN
    }

    fun showFullScreenFragmentIfNotOnTop(
        fragment: BaseZenFragment,
        tag: String = fragment.javaClass.name
    ) {
        val findFragment = supportFragmentManager.findFragmentByTag(tag)
        if (findFragment == null || !findFragment.isVisible) {
            showFullScreenFragment(fragment, tag)
        }
    }

    /**
     * The names the screens use: a fragment in the sheet, over the whole window, or in the sheet
     * unless it is already on top.
     */
    fun showFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) = showBottomSheetFragment(fragment, tag)

    fun setFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) = showBottomSheetFragment(fragment, tag)

    fun pushFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) = showFullScreenFragment(fragment, tag)

    fun openFragment(fragment: BaseZenFragment, tag: String = fragment.javaClass.name) = showBottomSheetFragmentIfNotOnTop(fragment, tag)

    /**
     * The white background first fades to opaque in 50 ms. When that ends, the status-bar margin
     * is cleared and the full-screen layer and its fragment are shown. That change causes a layout
     * pass, where the one-shot listener fades the full-screen layer from 0 to 1 over 100 ms and
     * then hides the sheet fragment and the sheet view.
     */
    private fun animateBottomSheetIn() {
        binding.fullScreen.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed at once so the fade starts only on the first layout pass; otherwise
                    // every later layout would restart it.
                    binding.fullScreen.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    binding.fullScreen.alpha = 0f
                    binding.fullScreen.animate()
                        .alpha(1f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                (
                                    supportFragmentManager
                                        .findFragmentById(R.id.bottomSheetFragmentContainer)
                                )?.let { fragment: Fragment ->
                                    supportFragmentManager
                                        .beginTransaction()
                                        .hide(fragment)
                                        .commitAllowingStateLoss()
                                }
                                binding.bottomSheet.visibility = View.GONE
                            }
                        })
                        .setDuration(100)
                        .start()
                }
            })
        binding.viewWhiteBackground.animate()
            .alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    clearStatusBarPadding()
                    binding.fullScreen.visibility = View.VISIBLE
                    (
                        supportFragmentManager
                            .findFragmentById(R.id.fullScreenFragmentContainer)
                        )?.let { fragment: Fragment ->
                        supportFragmentManager
                            .beginTransaction()
                            .show(fragment)
                            .commitAllowingStateLoss()
                    }
                }
            })
            .setDuration(50)
            .start()
    }

    private fun hideBottomSheet() {
        // Animates only when the full-screen layer is showing; otherwise it just restores the
        // status-bar margin.
        if (binding.fullScreen.visibility == View.VISIBLE) {
            // After 20 ms, restores the sheet view and its fragment, so they sit under the
            // full-screen layer while it fades out over 100 ms.
            Handler()
                .postDelayed(
                    {
                        clearBottomSheetFragment(this@BottomSheetActivity)
                    },
                    20
                )
            binding.fullScreen.animate()
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        (
                            supportFragmentManager
                                .findFragmentById(R.id.fullScreenFragmentContainer)
                            )?.let { fragment: Fragment ->
                            supportFragmentManager
                                .beginTransaction()
                                .hide(fragment)
                                .commitAllowingStateLoss()
                        }
                        binding.fullScreen.visibility = View.GONE
                        applyStatusBarPadding()
                        // Reverses the white background fade from animateBottomSheetIn.
                        // setListener(null) is needed because a view's animator keeps its last
                        // listener across animate() calls, which would otherwise run the earlier
                        // end handler again.
                        binding.viewWhiteBackground.animate()
                            .alpha(0f)
                            .setListener(null)
                            .setDuration(50)
                            .start()
                    }
                })
                .setDuration(100)
                .start()
        } else {
            applyStatusBarPadding()
        }
    }

    private fun applyStatusBarPadding() {
        // A translucent status bar lets content draw under it; the top margin set below keeps the
        // sheet clear of it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        // Looks up the platform status bar height; 0 means not found, and the margin is then left
        // as it is.
        val statusBarId = resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        if (statusBarId > 0) {
            val layoutParams =
                binding.bottomSheetContainer.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = resources.getDimensionPixelSize(statusBarId)
        }
    }

    private fun clearStatusBarPadding() {
        (binding.bottomSheetContainer.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same fade pair as the one used when the sheet is dismissed in the callback below.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        binding = BottomSheetBinding.inflate(layoutInflater)
        val view: KeyboardDetectorRelativeLayout = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)

        val callback: BottomSheetBehavior.BottomSheetCallback =
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet down until it is hidden ends the activity.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        finish()
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }
                }
            }
        val behavior = BottomSheetBehavior.from(binding.bottomSheet)
        // Starts expanded, so the sheet opens fully.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.addBottomSheetCallback(callback)
        binding.toolbar.setNavigationOnClickListener {
            // The toolbar navigation button follows the same path as the system back button.
            onBackPressed()
        }
    }

    protected enum class Mode {
        NONE,
        BOTTOM_SHEET,
        FULL_SCREEN,
    }

    companion object {
        /**
         * Run from the delayed handler in hideBottomSheet. It makes the sheet view visible again
         * and shows the fragment that animateBottomSheetIn hid.
         */
        private fun clearBottomSheetFragment(activity: BottomSheetActivity) {
            activity.binding.bottomSheet.visibility = View.VISIBLE
            (
                activity
                    .supportFragmentManager
                    .findFragmentById(R.id.bottomSheetFragmentContainer)
                )?.let { fragment: Fragment ->
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .show(fragment)
                    .commit()
            }
        }
    }
}
