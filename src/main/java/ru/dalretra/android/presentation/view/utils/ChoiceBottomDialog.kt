/*
 * A bottom-sheet dialog that shows a titled list from a selectable adapter and reports a single
 * pick. The companion factory builds an OptionsAdapter with at most one preselected id. It wires
 * the adapter's select callback to dismiss the dialog before forwarding the chosen option id.
 * During construction the content view is bound. If the layout manager reports its last visible
 * position as lower than the preselected one, the list scrolls to that row and the sheet is
 * expanded once shown.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.binding2.PluginConnectionOptionsListBinding
import ru.dalretra.android.R

class ChoiceBottomDialog(
    context: Context,
    title: String,
    private val adapter: SelectableRecyclerViewAdapter<*>
) : BottomSheetDialog(context, R.style.BlueTheme_BottomSheetDialogWithSearch) {

    private val binding = PluginConnectionOptionsListBinding.inflate(LayoutInflater.from(context))

    companion object {

        // Finds the Material design_bottom_sheet view and sets its behavior to expanded; if that
        // view is absent it returns without doing anything.
        private fun expandBottomSheet(di: DialogInterface) {
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        fun create(
            context: Context,
            title: String,
            data: List<OptionsAdapter.Option>,
            selectedId: Any?,
            selectListener: (Any) -> Unit
        ): ChoiceBottomDialog {
            // A null selectedId means nothing is preselected; otherwise the set holds exactly that
            // one id.
            val selectedIds = selectedId?.let { setOf(it) } ?: setOf()
            val adapter = OptionsAdapter(data, selectedIds)
            val dialog = ChoiceBottomDialog(context, title, adapter)
            // Dismisses first and then forwards the option id, which OptionsAdapter has already
            // mapped from the clicked position.
            adapter.setOnSelectListener {
                dialog.dismiss()
                selectListener.invoke(it)
            }
            return dialog
        }
    }

    init {
        setContentView(binding.root)
        binding.titleText.text = title
        val layoutManager = LinearLayoutManager(context)
        binding.optionsList.layoutManager = layoutManager
        binding.optionsList.adapter = adapter
        // In single-select mode the set holds at most one position, so firstOrNull is the
        // preselected row or null.
        val position = adapter.copySelectedPositions().firstOrNull()
        if (position != null) {
            if (layoutManager.findLastVisibleItemPosition() < position) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            // if item too deep
            setOnShowListener {
                expandBottomSheet(it)
            }
        }
        }
    }
}
