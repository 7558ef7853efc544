/*
 * Shows a searchable bottom sheet of instruments from an injected view model and reports the one
 * the user taps. The init block injects dependencies, starts the view model with the optional
 * query, and forwards every search edit to it. It then collects view model state on a main-thread
 * scope, rebuilding the list for each non-null state. When a non-null query is given, show() is
 * held back until the first list arrives; at that point the list scrolls to the selected item and
 * the sheet appears. Picking an item dismisses the sheet, which hides the keyboard and cancels the
 * scope, then calls onSelectListener.
 */
package ru.dalretra.android.presentation.view.instrumentpicker

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.binding2.PluginConnectionInstrumentsListBinding
import inject.PresenterProvider
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.InstrumentPickerModule
import ru.dalretra.android.presentation.view.wizard.currency.InstrumentsAdapter
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO
import ru.dalretra.mobile.presentation.presenter.instrumentpicker.InstrumentPickerViewModel

class InstrumentPickerBottomDialog(
    context: Context,
    title: String,
    query: String?,
    private val onSelectListener: (InstrumentVO) -> Unit,
) : BottomSheetDialog(context, R.style.BlueTheme_BottomSheetDialogWithSearch) {

    private val layoutManager = LinearLayoutManager(context)
    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Main is needed because
     * collectors write to views. The scope is also passed to the picker module and is cancelled in
     * dismiss.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val binding = PluginConnectionInstrumentsListBinding.inflate(LayoutInflater.from(context))
    /**
     * Stays true from construction with a non-null query until the collector handles the first
     * non-null list.
     */
    private var hasInitialQuery: Boolean = query != null
    /**
     * Set when show() is called while the first list is still pending; the collector then performs
     * the real show.
     */
    private var showRequested = false

    @Inject
    lateinit var viewModelProvider: PresenterProvider<InstrumentPickerViewModel>

    private val viewModel: InstrumentPickerViewModel

    init {
        // Injection must run before viewModelProvider is read below, or the lateinit property
        // throws.
        DalreTra.getAppComponent()
            .createInstrumentPickerView(InstrumentPickerModule(scope))
            .inject(this)
        val viewModel = viewModelProvider.get()
        this.viewModel = viewModel
        viewModel.onCreate(query)

        setContentView(binding.root)

        binding.titleText.text = title
        binding.optionsList.layoutManager = layoutManager

        binding.etSearch.visibility = View.VISIBLE
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) = Unit

            override fun afterTextChanged(s: Editable?) {
                viewModel.onSearchQueryChanged(s.toString())
            }
        })

        setOnShowListener { dialogInterface ->
            expandSheet(dialogInterface)
        }

        scope.launch {
            // Null states are skipped, so no list or empty text appears until real data arrives.
            viewModel.state.collect { state ->
                if (state == null) return@collect

                // A fresh adapter is built for each state. On a tap, dismiss runs before the
                // listener, so the sheet is already closing when the caller gets the item.
                binding.optionsList.adapter = InstrumentsAdapter(state) { item ->
                    dismiss()
                    onSelectListener(item)
                }
                binding.emptyText.visibility = if (state.isEmpty()) View.VISIBLE else View.GONE

                // On the first list for an initial query, bring the selected item into view
                if (hasInitialQuery) {
                    hasInitialQuery = false
                    val index = state.indexOfFirst { it.isSelected }
                    // For example, if the selected item is at index 12 and position 0 is first
                    // visible, item 12 is scrolled to the top. If position 15 is first visible,
                    // nothing moves.
                    if (index >= 0 && layoutManager.findFirstVisibleItemPosition() < index) {
                        layoutManager.scrollToPositionWithOffset(index, 0)
                    }
                }

                if (showRequested) {
                    showRequested = false
                    show()
                }
            }
        }
    }

    private fun expandSheet(dialogInterface: DialogInterface) {
        // Returns quietly if the sheet container view cannot be found.
        val sheet = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        setFullHeight(sheet)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams
        // MATCH_PARENT lets the expanded sheet fill the whole parent height instead of wrapping
        // its content.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }

    override fun dismiss() {
        ZenUtils.hideSoftInput(binding.root)
        super.dismiss()
        // Cancelling the scope stops state collection, so no later list reaches the dismissed
        // views.
        scope.cancel()
    }

    // With an initial query, showing waits until the first list has arrived
    override fun show() {
        // For example, created with query "USD": show() only sets showRequested, and the sheet
        // appears once the first list is drawn. Created with a null query, it shows at once.
        if (hasInitialQuery) {
            showRequested = true
        } else {
            super.show()
        }
    }
}
