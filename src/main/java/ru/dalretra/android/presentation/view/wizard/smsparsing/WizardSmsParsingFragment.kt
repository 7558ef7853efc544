/*
 * Shows the SMS parsing wizard step as a full-height bottom sheet dialog with a privacy text and
 * done and skip buttons. After creating it, the host calls setViewModel, setSmsParsingCallback and
 * setSmsParsingRouter to supply the view model, the result callback and the router. The router's
 * flow is collected while the fragment is started. When that flow changes from false to true, the
 * SMS service is told whether the permission is actually held and the view model is notified. Done
 * and skip report to both the view model and the callback, and the fragment dismisses itself only
 * when no view model is set.
 */
package ru.dalretra.android.presentation.view.wizard.smsparsing

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.binding2.WizardSmsParsingBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import preferences2.DisposableBag
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.presentation.view.utils.smsParsingPrivacyText
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel

class WizardSmsParsingFragment : BaseZenFragment() {
    private var viewModel: WizardSmsParsingViewModel? = null
    private var smsParsingCallback: QueuedCallback? = null
    private var binding: WizardSmsParsingBinding? = null
    /**
     * Last value seen from the router's flow, kept so that a false-to-true change can be told
     * apart from a repeat.
     */
    private var permissionGranted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return object : BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme) {
            // The nested fragment gets the back press first, then the child back stack is popped.
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                val cf = childFragmentManager.findFragmentById(R.id.content_frame)
                if (cf is BaseZenFragment && cf.isBackHandled) {
                    return
                }
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else {
                    dismiss()
                }
            }
        }.apply {
            // Runs once the sheet view exists. The sheet is stretched to MATCH_PARENT and opened
            // expanded. With skipCollapsed set and isHideable false, it cannot be dragged to
            // collapsed or hidden.
            setOnShowListener { dialog ->
                val bottomSheet = (dialog as BottomSheetDialog)
                    .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnShowListener
                val behavior = BottomSheetBehavior.from<View>(bottomSheet)
                expandSheet(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isHideable = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WizardSmsParsingBinding.inflate(inflater, container, false)
        val textView = binding!!.viewPrivacy.privacyText
        textView.text = smsParsingPrivacyText(requireContext())
        // LinkMovementMethod makes the links in the privacy text respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.done_button).setOnClickListener {
            completeWizard()
        }
        view.findViewById<Button>(R.id.skip_button).setOnClickListener {
            skipWizard()
        }
    }

    override fun onStart() {
        super.onStart()

        // viewModel stays null until setViewModel supplies a matching object, and then nothing is
        // started here.
        viewModel?.onStart()
    }

    fun setSmsParsingCallback(smsParsingCallback: QueuedCallback?) {
        this.smsParsingCallback = smsParsingCallback
    }

    fun setSmsParsingRouter(router: SmsParsingRouter) {
        // Seeding with the current value means a flow that is already true at wiring time does not
        // trigger the update below; only a later change from false to true does.
        permissionGranted = router.permissionFlow.value
        lifecycleScope.launch {
            // Collection starts each time the fragment reaches STARTED and is cancelled when it
            // stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                router.permissionFlow.collect {
                    if (it && !permissionGranted) {
                        // The stored setting follows the delegate's real permission check, not the
                        // flow value, which is true in this branch.
                        SmsService.setSmsAllowed(hostActivity.permissionsDelegate.hasPermission(Permission.PERMISSION_SMS), DisposableBag(), false)
                        viewModel?.onPermissionRequestFinished()
                    }
                    permissionGranted = it
                }
            }
        }
    }

    private fun expandSheet(bottomSheet: View) {
        // Assigning layoutParams back makes the view request a new layout with the changed height.
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun completeWizard() {
        viewModel?.onNextClick()
        smsParsingCallback?.onResult()

        // With a view model, closing is left to it; without one, the fragment closes itself.
        if (viewModel == null) {
            dismiss()
        }
    }

    private fun skipWizard() {
        // A skip records SMS as not allowed before the view model and the callback are told.
        SmsService.setSmsAllowed(false, DisposableBag(), false)
        viewModel?.onSkipClick()
        // onError with no throwable marks a skip, while completeWizard reports through onResult.
        smsParsingCallback?.onError(null)

        if (viewModel == null) {
            dismiss()
        }
    }

    fun setViewModel(viewModelPresenter: Any?) {
        // With as?, any other type or null leaves viewModel null, and done or skip then dismiss
        // the fragment directly.
        viewModel = viewModelPresenter as? WizardSmsParsingViewModel
    }
}
