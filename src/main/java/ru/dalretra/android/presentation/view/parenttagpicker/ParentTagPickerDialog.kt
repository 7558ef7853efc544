/*
 * A bottom-sheet dialog that lets the user pick a parent tag group for a child tag. Building it
 * injects the view model. The public constructor then passes the child tag to the view model. When
 * the sheet is shown it is stretched to full height and expanded, and collecting the view model's
 * state begins. Each non-null list replaces the adapter, whose click handler dismisses the dialog
 * and then reports the chosen group. A show() call that arrives while suppressShow is set is held
 * back, then made once the list arrives. dismiss cancels the collection, so the next show starts a
 * new one.
 */
package ru.dalretra.android.presentation.view.parenttagpicker

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.ParentTagDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import inject.PresenterProvider
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.ParentTagPickerComponent
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ChildTag
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.TagGroup
import ru.dalretra.mobile.presentation.presenter.parenttagpicker.ParentTagPickerViewModel

class ParentTagPickerDialog private constructor(context: Context, private val onSelectListener: (TagGroup) -> Unit) :
    BottomSheetDialog(
        context,
        R.style.BlueTheme_BottomSheetDialogWithSearch
    ) {
    private val layoutManager = LinearLayoutManager(context)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var collectJob: Job? = null

    private val binding = ParentTagDialogBinding.inflate(LayoutInflater.from(context))
    private val viewModel: ParentTagPickerViewModel

    @Inject
    lateinit var viewModelProvider: PresenterProvider<ParentTagPickerViewModel>

    init {
        // Injection must come first, because viewModelProvider stays uninitialised until inject
        // runs and the next line reads it.
        DalreTra.getAppComponent().createSearchResultScreen(ParentTagPickerComponent(scope)).inject(this)

        @Suppress("UNCHECKED_CAST")
        viewModel = viewModelProvider.get() as ParentTagPickerViewModel

        setContentView(binding.root)

        binding.rvListOptions.layoutManager = layoutManager
    }

    // While suppressed, show() is deferred until the tag list has been delivered
    private var suppressShow = false
    private var showRequested = false

    override fun show() {
        if (suppressShow) {
            showRequested = true
            return
        }

        super.show()
    }

    /**
     * The primary constructor's init block has already run here, so the view model exists before
     * onCreate(childTag) is called.
     */
    constructor(
        context: Context,
        childTag: ChildTag,
        onSelectListener: (TagGroup) -> Unit
    ) : this(context, onSelectListener) {
        viewModel.onCreate(childTag)
    }

    override fun dismiss() {
        // The keyboard is hidden while the content view is still attached, before the dialog goes
        // away.
        ZenUtils.hideSoftInput(binding.root)
        collectJob?.cancel()
        collectJob = null
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set-up waits for the show listener because the bottom-sheet container view can only be
        // found once the dialog is showing.
        setOnShowListener(::setUpBottomSheet)
    }

    private fun setUpBottomSheet(dialog: DialogInterface) {
        // If the container is missing, the method returns early and skips the sheet set-up and
        // observeViewModel, so no list is ever bound.
        val bottomSheet: View =
            (dialog as BottomSheetDialog).findViewById(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        setFullHeight(bottomSheet)
        bottomSheetBehavior.state =
            BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.isHideable = true

        observeViewModel()
    }

    private fun setFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun observeViewModel() {
        // A show after a dismiss calls this again, and cancelling the old job keeps only one
        // collector running.
        collectJob?.cancel()
        collectJob = scope.launch {
            viewModel.state.collect { tags ->
                if (tags == null) {
                    // A null state means no list yet, so the adapter and the pending show are left
                    // untouched.
                    return@collect
                }
                binding.rvListOptions.adapter = ParentTagAdapter(tags.map { it }) {
                    dismiss()
                    onSelectListener(it)
                }
                if (suppressShow) {
                    suppressShow = false

                    // The list scrolls only when the selected row is below the first visible row.
                    // For example, a selected index of 7 with row 0 visible puts row 7 at the top,
                    // while index 2 with row 5 visible stays put.
                    val index = tags.indexOfFirst { it.isSelected }
                    if (index >= 0 && layoutManager.findFirstVisibleItemPosition() < index) {
                        layoutManager.scrollToPositionWithOffset(index, 0)
                    }
                }

                // showRequested is cleared before show() is called, so the deferred show runs
                // once.
                if (showRequested) {
                    showRequested = false
                    show()
                }
            }
        }
    }
}
