/*
 * Shows a full-height bottom sheet of plan help, choosing one of five Compose help screens by a
 * "type" string argument. newInstance maps a plan row's type to that string and stores it in the
 * fragment arguments. onCreateView reads it back and hosts the matching screen in a ComposeView.
 * onCreateDialog builds the sheet dialog, sends back presses to child fragments first, and on show
 * stretches the sheet to full height and expands it. Each help screen's OK action dismisses the
 * dialog.
 */
package ru.dalretra.android.presentation.view.plan.help

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.BottomSheetGrip
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.presentation.view.plan.help.PlanModeIncomesExpensesHelpScreen
import ru.dalretra.mobile.presentation.view.plan.help.PlanTransferDebtsHelpScreen
import ru.dalretra.mobile.presentation.view.plan.help.PlanTransferLoansHelpScreen
import ru.dalretra.mobile.presentation.view.plan.help.PlanTransferOtherHelpScreen
import ru.dalretra.mobile.presentation.view.plan.help.PlanTransferSavingsHelpScreen
import ru.dalretra.mobile.presentation.view.theme.ZenColor
import ru.dalretra.mobile.presentation.view.theme.ZenTheme

class PlanHelpDialogFragment : BottomSheetDialogFragment() {
    @Composable
    private fun Screen(type: String?) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(rememberNestedScrollInteropConnection()),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = ZenColor.Background.base
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BottomSheetGrip()
                Spacer(modifier = Modifier.height(20.dp))
                // Keyed on the fragment, so the same callback instance survives recompositions.
                // The trailing Unit fixes the lambda type as () -> Unit, and the call does nothing
                // if no dialog is attached.
                val onOkClick = remember(this@PlanHelpDialogFragment) { { dialog?.dismiss(); Unit } }
                // A null or unrecognized type, such as when newInstance got no id or an unmapped
                // row type, falls through to the incomes/expenses help.
                when (type) {
                    "debts" -> PlanTransferDebtsHelpScreen(onOkClick)
                    "savings" -> PlanTransferSavingsHelpScreen(onOkClick)
                    "loans" -> PlanTransferLoansHelpScreen(onOkClick)
                    "otherTransfers" -> PlanTransferOtherHelpScreen(onOkClick)
                    else -> PlanModeIncomesExpensesHelpScreen(onOkClick)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme) {
            // Back is tried in order: the child fragment in content_frame, then the child back
            // stack, and dismissing only when both have nothing to handle.
            override fun onBackPressed() {
                (childFragmentManager.findFragmentById(ru.dalretra.android.R.id.content_frame) as? BaseZenFragment).let {
                    if (it?.isBackHandled() == true) return
                }
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    childFragmentManager.popBackStack()
                } else {
                    dismiss()
                }
            }
        }.also { dialog ->
            dialog.setOnShowListener { di -> expandBottomSheet(di) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the theme is set before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val type = arguments?.getString("type")
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    this@PlanHelpDialogFragment.Screen(type)
                }
            }
        }
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        // The container must match the parent height before expanding; otherwise the expanded
        // sheet stops at its content height.
        setFullHeight(bottomSheet)
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        // Lets the user drag the sheet down to close it.
        behaviour.setHideable(true)
    }
    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning layoutParams back triggers a new layout; changing the height field alone does
        // not.
        view.layoutParams = layoutParams
    }
    companion object {
        fun newInstance(planRowId: PlanRow.Id? = null) = PlanHelpDialogFragment().apply {
            // For example, Type.Loans maps to "loans", which onCreateView passes to Screen, which
            // shows PlanTransferLoansHelpScreen. Any other type gives null, so no key is stored.
            val data = when (planRowId?.type) {
                is PlanRow.Type.Savings -> "savings"
                is PlanRow.Type.Loans -> "loans"
                is PlanRow.Type.Debts -> "debts"
                is PlanRow.Type.Transfer -> "otherTransfers"
                else -> null
            }
            arguments = Bundle().apply {
                data?.let { putString("type", it) }
            }
        }
    }
}
