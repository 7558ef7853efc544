/*
 * Shows a transaction's details inside a bottom sheet dialog, in edit mode for the update action,
 * picking the mode from its "action" and "transactionId" arguments when its view is created.
 * Screens are placed in the content frame through showChildFragment. CustomBottomSheetDialog sends
 * back presses first to the current BackHandlingFragment, then to the child back stack, and
 * dismisses when neither consumes it. Once the dialog is shown, a listener attaches
 * SheetStateCallback to the sheet, so dragging it low hides it and a hidden sheet dismisses the
 * fragment. dismissSafely and onResume share dismissOnResume so a dismissal asked for after state
 * saving is carried out on the next resume.
 */
package ru.dalretra.android.presentation.view.transaction

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BackHandlingFragment
import ru.dalretra.android.presentation.view.subscription.dialog.SubscriptionDialogs
import ru.dalretra.android.support.KeyboardUtils
import ru.dalretra.android.R

class TransactionDialogFragment : BottomSheetDialogFragment(), DialogActions {
	/**
	 * Set only by dismissSafely when state is already saved; onResume reads it.
	 */
	private var dismissOnResume: Boolean = false

	fun showChildFragment(fragment: BackHandlingFragment) {
		val fragmentManager = childFragmentManager
		// Shows without a back stack entry when nothing is shown yet or the same screen is shown
		// again (it takes the old one's place), so the first screen is not popped by back; later
		// screens replace it and are pushed so back returns to the previous one.
		if (fragmentManager.fragments.isEmpty() || fragmentManager.findFragmentByTag(fragment::class.java.name) != null) {
			val transaction = fragmentManager.beginTransaction()
			transaction.replace(R.id.content_frame, fragment, fragment::class.java.name)
			transaction.commit()
		} else {
			val transaction = fragmentManager.beginTransaction()
			transaction.replace(R.id.content_frame, fragment, fragment::class.java.name)
			transaction.addToBackStack(fragment::class.java.name)
			transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
			transaction.commit()
		}
	}

	/**
	 * Dismissing commits a fragment transaction, which is not allowed after state is saved, so in
	 * that case the dismissal waits for onResume.
	 */
	override fun dismissSafely() {
		if (isStateSaved)
			dismissOnResume = true
		else
			dismiss()
	}

	override fun showSubscriptionView() {
		// Requires the dialog to be hosted by a parent fragment; otherwise the !! throws.
		val target = parentFragment!!
		SubscriptionDialogs.show(target, true, true) {}
	}

	override fun onDialogEvent() {}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val callback = SheetStateCallback()
		// The dialog keeps this fragment so its back handling can reach the child fragment
		// manager.
		val dialog = CustomBottomSheetDialog(this, context!!, ru.dalretra.android.R.style.BlueTheme_BottomSheetDialog)
		// The callback is attached on show, once the sheet view and its behavior exist.
		dialog.setOnShowListener(BottomSheetShowListener(callback))
		return dialog
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
			inflater.inflate(ru.dalretra.android.R.layout.dialog_transaction, container, false)

	override fun onResume() {
		super.onResume()
		if (dismissOnResume)
			dismiss()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// getInt returns 0 for a missing key, so null comes only from absent arguments, and a
		// missing action acts as ACTION_DETAILS; values other than 0 and 2 show nothing.
		val action = arguments?.getInt("action")
		when (action) {
			null -> dismiss()
			Companion.ACTION_DETAILS -> {
				val transactionId = arguments?.getString("transactionId")!!
				showChildFragment(TransactionDetailsFragment.newInstance(transactionId))
			}
			Companion.ACTION_UPDATE -> {
				val transactionId = arguments?.getString("transactionId")!!
				showChildFragment(TransactionDetailsFragment.newInstance(transactionId, true))
			}
		}
	}

	class CustomBottomSheetDialog(private val dialogFragment: TransactionDialogFragment, context: Context, theme: Int) : BottomSheetDialog(context, theme) {

		/**
		 * With a focused view, the keyboard is hidden first and the real cancel is handed to
		 * DalreTra.post instead of running at once.
		 */
		override fun cancel() {
			currentFocus?.let {
				KeyboardUtils.hideKeyboard(it)
				DalreTra.post(Runnable { super.cancel() })
			} ?: run {
				super.cancel()
			}
		}

		override fun dismiss() {
			currentFocus?.let {
				KeyboardUtils.hideKeyboard(it)
				DalreTra.post(Runnable { super.dismiss() })
			} ?: run {
				super.dismiss()
			}
		}

		/**
		 * Example: with two pushed screens and no handler consuming back, the first press pops one
		 * entry, the next pops the other, and the third dismisses.
		 */
		override fun onBackPressed() {
			val fragment = dialogFragment.childFragmentManager.findFragmentById(R.id.content_frame) as? BackHandlingFragment
			if (fragment?.handleBackPressed() == true)
				return
			if (dialogFragment.childFragmentManager.backStackEntryCount > 0)
				dialogFragment.childFragmentManager.popBackStack()
			else
				dismiss()
		}
	}

	inner class SheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {

		/**
		 * Starts at 0 and records only offsets that did not trigger hiding.
		 */
		private var lastSlideOffset = 0f

		override fun onStateChanged(bottomSheet: View, newState: Int) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN)
				// Calls the outer fragment's dismiss, not the dialog's.
				dismiss()
		}

		override fun onSlide(bottomSheet: View, slideOffset: Float) {
			// Example: after offsets 0.8 and 0.5, an offset of 0.25 is both lower and under 0.3,
			// so the sheet is hidden; a rise from 0.1 to 0.2 is only recorded.
			if (slideOffset < lastSlideOffset && slideOffset < 0.3f) {
				val behavior = BottomSheetBehavior.from(bottomSheet)
				behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
			} else
				lastSlideOffset = slideOffset
		}
	}

	private class BottomSheetShowListener(private val callback: SheetStateCallback) : DialogInterface.OnShowListener {

		override fun onShow(di: DialogInterface?) {
			// The cast holds for the dialog built in onCreateDialog.
			val dialog = di as BottomSheetDialog
			val bottomSheet = dialog.findViewById<View>(ru.dalretra.android.R.id.design_bottom_sheet)
			val behavior = BottomSheetBehavior.from(bottomSheet)
			behavior.setBottomSheetCallback(callback)
		}
	}

	companion object {

		/**
		 * Values stored under "action" by the factories below and matched in onViewCreated.
		 */
		private const val ACTION_DETAILS = 0
		private const val ACTION_UPDATE = 2

		@JvmStatic
		fun newEditInstance(transactionId: String): TransactionDialogFragment {
			val dialog = TransactionDialogFragment()
			val arguments = Bundle()
			arguments.putInt("action", ACTION_UPDATE)
			arguments.putString("transactionId", transactionId)
			dialog.arguments = arguments
			return dialog
		}

		@JvmStatic
		fun newDetailsInstance(transactionId: String): TransactionDialogFragment {
			val dialog = TransactionDialogFragment()
			val arguments = Bundle()
			arguments.putInt("action", ACTION_DETAILS)
			arguments.putString("transactionId", transactionId)
			dialog.arguments = arguments
			return dialog
		}
	}
}
