/*
 * Shows a full-height bottom sheet whose Compose content explains connection security for a plugin
 * API variant and a connection count. newInstance packs both values into the fragment arguments,
 * and onCreateView reads them back and hands them to Screen. Screen picks a structure from
 * ScreenStructureFactory by API and renders it. Once the dialog is shown it is expanded to full
 * height. Back presses go to child fragments before the dialog itself is dismissed.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.tagpicker.TagPickerCallback
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.data.plugin.PluginManifest.Api

class PluginConnectionSecurityDialogFragment : BottomSheetDialogFragment(), TagPickerCallback {

    companion object {
        /**
         * The API is stored by its enum name, and Screen turns it back with Api.valueOf, so the
         * stored name must match a current constant.
         */
        fun newInstance(connectionsCount: Int, api: Api): PluginConnectionSecurityDialogFragment {
            return PluginConnectionSecurityDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("variant", api.name)
                    putInt("connectionsCount", connectionsCount)
                }
            }
        }
    }

    @Composable
    private fun Screen(variant: String?, count: Int) {
        // Without a variant argument, the sheet stays empty.
        if (variant == null) return
        // The when must cover every Api constant, and Nordigen and Psd2 share the PSD2 structure.
        val screen = when (Api.valueOf(variant)) {
            Api.Nordigen,
            Api.Psd2 -> ScreenStructureFactory.createPsd2Screen(resources, count)
            Api.Open -> ScreenStructureFactory.createApiScreen(resources, count)
            Api.Private -> ScreenStructureFactory.createSecurityScreen(resources, count)
        }
        // Only Dismiss closes the dialog, and any other event is ignored here.
        PluginConnectionSecurityScreen(structure = screen) { if (it == PluginConnectionSecurityEvent.Dismiss) dismiss() }
    }

    private fun setupBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheet: View = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        setFullHeight(bottomSheet)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // Skipping the collapsed state makes a swipe down hide the sheet instead of leaving it
        // collapsed.
        behavior.setSkipCollapsed(true)
    }

    private fun setFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme) {
            override fun onBackPressed() {
                val fragment =
                    childFragmentManager.findFragmentById(R.id.content_frame)
                // A child fragment that reports it handled back stops all further handling.
                // Otherwise the child back stack is popped, and the dialog is dismissed only when
                // that stack is empty.
                if ((fragment as? BaseZenFragment)?.isBackHandled == true) {
                    return
                }

                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else {
                    dismiss()
                }
            }
        }
        dialog.setOnShowListener { setupBottomSheet(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val variant = arguments?.getString("variant")
        // getInt yields 0 for a missing key, and ?: 0 covers missing arguments.
        val count = arguments?.getInt("connectionsCount") ?: 0
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    Screen(variant, count)
                }
            }
        }
    }

    override fun onConfirm() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.onBackPressed()
    }
}
