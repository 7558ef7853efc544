/*
 * Shows the planning help dialog as a fragment whose view is a full-size ComposeView running
 * PlanningDialogScreen inside ZenTheme, where any screen action dismisses the fragment.
 * newInstance builds the fragment and stores the given id as an argument.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme

class ForecastTransactionHelpFragment : BaseZenFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
		return ComposeView(requireContext()).apply c@{
			// A fixed view id lets Android match this view when it saves and restores view state.
			id = R.id.planning_fragment
			this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			this.setContent {
				ZenTheme {
					// Any action from the dialog closes it
					val onAction = remember(this@ForecastTransactionHelpFragment) {
						{ event: PlanningDialogAction -> this@ForecastTransactionHelpFragment.dismiss() }
					}
					// Because the lambda is remembered with this fragment as its key, the screen
					// gets the same callback instance on every recomposition.
					PlanningDialogScreen(onAction)
				}
			}
		}
	}

	companion object {
		@JvmStatic
		fun newInstance(s: String?): ForecastTransactionHelpFragment {
			val f = ForecastTransactionHelpFragment()
			val bundle = Bundle()
			// A null id is stored as null under this key.
			bundle.putString("transactionId", s)
			f.arguments = bundle
			return f
		}
	}
}
