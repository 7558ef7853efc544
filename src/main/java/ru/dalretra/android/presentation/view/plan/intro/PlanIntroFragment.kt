/*
 * Shows the plan intro Compose screen inside a full-height bottom sheet, driven by
 * PlanIntroViewModel. onCreate injects a Provider through the app component and then obtains and
 * starts the view model, so viewModel exists before onCreateView reads its state. Each emitted
 * state updates shouldSaveOnDismiss, and onDismiss reports that value to the listener resolved in
 * onAttach. Back presses go first to a BaseZenFragment in content_frame, then to the child back
 * stack, and only then dismiss the sheet. The fragment also serves as the view: showIntro opens
 * the subscription screen.
 */
package ru.dalretra.android.presentation.view.plan.intro

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import javax.inject.Inject
import javax.inject.Provider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PlanIntroModule
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import ru.dalretra.android.presentation.view.tagpicker.TagPickerCallback
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroView
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroViewModel

class PlanIntroFragment : BottomSheetDialogFragment(), TagPickerCallback, PlanIntroView {
    /**
     * Resolved in onAttach and cleared in onDetach. It stays null when neither the context nor the
     * parent fragment implements PlanIntroListener, and then dismissal reports nothing.
     */
    private var listener: PlanIntroListener? = null
    /**
     * Passed to onEnabledChanged on dismiss. It is true until the first state arrives, then the
     * negation of offerSubscription.
     */
    private var shouldSaveOnDismiss: Boolean = true

    /**
     * Filled by inject(this) in onCreate; get() is called right after that to build the view
     * model.
     */
    @Inject
    lateinit var viewModeProvider: Provider<PlanIntroViewModel>

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PlanIntroViewModel

    /**
     * Routes the TagPickerCallback confirmation through the dialog's onBackPressed override, so a
     * nested fragment or a back stack pop handles it before any dismissal.
     */
    override fun onConfirm() {
        dialog?.onBackPressed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context wins over the parent fragment when both implement the listener.
        if (context is PlanIntroListener) {
            listener = context
        } else if (parentFragment is PlanIntroListener) {
            listener = parentFragment as PlanIntroListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Injection must come before viewModeProvider.get(). The module hands the graph this
        // fragment's lifecycleScope and this instance as the view.
        DalreTra
            .getAppComponent()
            .createPlanIntroView(PlanIntroModule(lifecycleScope, this))
            .inject(this)
        viewModel = viewModeProvider.get()
        viewModel.onCreate()
    }

    /**
     * Runs on every dismissal, including the close action and the final back press. For example,
     * if the last state had offerSubscription = true, the listener receives false.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onEnabledChanged(
            shouldSaveOnDismiss,
        )
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme) {
            override fun onBackPressed() {
                // The nested fragment gets the first chance to handle back
                val fragment =
                    this@PlanIntroFragment
                        .childFragmentManager
                        .findFragmentById(R.id.content_frame) as? BaseZenFragment
                if (fragment?.isBackHandled() == true) {
                    return
                }
                // With no nested handler, one child entry is popped per press; only an empty child
                // back stack dismisses the sheet.
                if (this@PlanIntroFragment.childFragmentManager.backStackEntryCount > 0) {
                    this@PlanIntroFragment.childFragmentManager.popBackStack()
                } else {
                    dismiss()
                }
            }
        }.apply {
            // The sheet's container view can be looked up once the dialog is shown, so sizing is
            // done in the show listener.
            setOnShowListener { setupBottomSheet(it) }
        }

    override fun showIntro() {
        startActivity(SubscribeActivity.createIntent(requireActivity()))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    // The initial value of null means nothing renders until the view model emits
                    // its first state.
                    val state = viewModel.state.collectAsState(initial = null)
                    state.value?.let {
                        // Written during composition, so each recomposition with a new state
                        // overwrites the dismiss flag.
                        shouldSaveOnDismiss = !it.offerSubscription
                        PlanSummaryIntroScreen(
                            uiState = it,
                            onEvent = { action ->
                                when (action) {
                                    // The view model is notified before dismiss(), which in turn
                                    // triggers onDismiss.
                                    PlanIntroAction.PlanIntroActionFirst.INSTANCE -> {
                                        viewModel.onCloseClicked()
                                        dismiss()
                                    }

                                    // Only informs the view model; the sheet is not dismissed
                                    // here.
                                    PlanIntroAction.PlanIntroActionSecond.INSTANCE -> {
                                        viewModel.navigateBack()
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }

    override fun onDetach() {
        // Dropped so that a later dismissal does not call back into a detached host.
        listener = null
        super.onDetach()
    }

    private fun setupBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog

        // If the material sheet container is missing, the sheet keeps its default sizing.
        val bottomSheetInternal =
            bottomSheetDialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet,
            ) ?: return

        val behavior = BottomSheetBehavior.from(bottomSheetInternal)
        // Setting the height to MATCH_PARENT before expanding makes the expanded sheet fill its
        // parent. skipCollapsed makes a downward drag hide the sheet instead of stopping at the
        // peek height.
        setFullHeight(bottomSheetInternal)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.setSkipCollapsed(true)
        behavior.setFitToContents(false)
    }

    private fun setFullHeight(view: View) {
        // Assigning layoutParams back requests a new layout; changing the height field alone would
        // not.
        val layoutParams = view.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }
}
