/*
 * Shows a three-step flow in a bottom sheet with three panels: a plugin list, an option list, and
 * a description form with a send button. The presenter drives it through RateSyncView:
 * showSyncResults, showRates and showError fade in their own panel, fade out whichever other panel
 * is visible and record it in viewState. viewState then decides what the back key does. Taps on
 * plugins, options and the send button go back to the presenter.
 */
package ru.dalretra.android.presentation.view.ratesync

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.RateSyncDialogBinding
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import inject.PresenterProvider
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.RateSyncModule
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.mobile.domain.interactor.ratesync.PluginConnection2
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncActions
import ru.dalretra.mobile.presentation.presenter.ratesync.RateSyncView

class RateSyncDialog : BottomSheetDialogFragment(), RateSyncView {

    companion object {
        /**
         * The plugin string, possibly null, is stored under "plugin" in the arguments, which
         * survive re-creation of the fragment.
         */
        fun newInstance(plugin: String?): RateSyncDialog {
            return RateSyncDialog().apply {
                arguments = (Bundle().apply {
                    putString("plugin", plugin)
                })
            }
        }
    }

    private var _binding: RateSyncDialogBinding? = null

    @Inject
    lateinit var presenterProvider: PresenterProvider<RateSyncActions>
    var presenter: RateSyncActions
        private set

    /**
     * Which panel is shown; it starts at PLUGINS and is changed only by showOptionsPanel,
     * showPluginsPanel and showError.
     */
    private var viewState = ViewState.PLUGINS
    private val animationDuration = 150L

    /**
     * As with any lateinit, inject must run before presenterProvider.get(); both run at
     * construction.
     */
    init {
        DalreTra.getAppComponent().createCategoryPicker(RateSyncModule(this, lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
    }

    /**
     * Expands the view and fades it from transparent to opaque, both over animationDuration (150
     * ms).
     */
    private fun fadeIn(view: View) {
        ViewAnimations.expand(view, animationDuration)
        view.alpha = 0f
        view.animate().alpha(1.0f).setDuration(animationDuration).start()
    }

    /**
     * Collapses and fades to transparent together; alpha is left at 0, which fadeIn resets before
     * its next run.
     */
    private fun fadeOut(view: View) {
        ViewAnimations.collapse(view, animationDuration)
        view.animate().alpha(0.0f).setDuration(animationDuration).start()
    }

    private val binding
        get() = _binding!!

    private fun showOptionsPanel() {
        // Presenter callbacks can come when no view exists; then nothing is changed, viewState
        // included.
        if (view == null) return
        // Only visible panels are faded out, so hidden ones aren't animated again.
        if (binding.ratePlugins.contentView.visibility == View.VISIBLE) fadeOut(binding.ratePlugins.contentView)
        if (binding.rateDescription.container.visibility == View.VISIBLE) fadeOut(binding.rateDescription.container)
        fadeIn(binding.rateOption.container)
        binding.btnSend.visibility = View.GONE
        viewState = ViewState.OPTIONS
    }

    private fun showPluginsPanel() {
        if (view == null) return
        if (binding.rateOption.container.visibility == View.VISIBLE) fadeOut(binding.rateOption.container)
        if (binding.rateDescription.container.visibility == View.VISIBLE) fadeOut(binding.rateDescription.container)
        fadeIn(binding.ratePlugins.contentView)
        binding.btnSend.visibility = View.GONE
        viewState = ViewState.PLUGINS
    }

    /**
     * Selecting an option sends the full option string, hint line included, to
     * presenter.onCurrencySelected.
     */
    override fun showRates(options: List<String>) {
        val optionsAdapter = OptionsAdapter(options, object : OptionsAdapter.OptionSelectListener {
            override fun onOptionSelected(option: String) {
                presenter.onCurrencySelected(option)
            }
        })
        if (view == null) return
        binding.rateOption.optionsList.layoutManager = LinearLayoutManager(requireContext())
        binding.rateOption.optionsList.adapter = optionsAdapter
        showOptionsPanel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : BottomSheetDialog(requireContext(), R.style.BlueTheme_BottomSheetDialog) {
            override fun onBackPressed() {
                // Back steps by state: from the plugin list it closes the sheet, from options it
                // calls onRetry, and from the description form it calls onSyncClicked.
                when (viewState) {
                    ViewState.PLUGINS -> super.onBackPressed()
                    ViewState.OPTIONS -> presenter.onRetry()
                    ViewState.DESCRIPTION -> presenter.onSyncClicked()
                }
            }
        }

        // Once shown, the sheet is set to STATE_EXPANDED so it opens fully rather than at its
        // default height.
        dialog.setOnShowListener {
            val bottomSheet = (it as BottomSheetDialog).findViewById<View>(MaterialR.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                BottomSheetBehavior.from(sheet).setState(
                    BottomSheetBehavior.STATE_EXPANDED
                )
            }
        }
        return dialog
    }

    override fun showProgress() {
        // Progress is shown by closing the dialog itself.
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RateSyncDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun showSyncResults(plugins: List<PluginConnection2>) {
        // Tapping a plugin sends it to presenter.onRatesLoaded.
        val pluginAdapter = PluginListAdapter(plugins, object : PluginListAdapter.OnPluginClickListener {
            override fun onPluginClick(plugin: PluginConnection2) {
                presenter.onRatesLoaded(plugin)
            }
        })
        if (view == null) return
        binding.ratePlugins.listPlugins.layoutManager = LinearLayoutManager(requireContext())
        binding.ratePlugins.listPlugins.adapter = pluginAdapter
        showPluginsPanel()
    }

    override fun showError() {
        if (view == null) return
        if (binding.ratePlugins.contentView.visibility == View.VISIBLE) fadeOut(binding.ratePlugins.contentView)
        if (binding.rateOption.container.visibility == View.VISIBLE) fadeOut(binding.rateOption.container)
        fadeIn(binding.rateDescription.container)
        // Only the description panel shows the send button; the other two panels hide it.
        binding.btnSend.visibility = View.VISIBLE
        viewState = ViewState.DESCRIPTION
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the presenter once the binding exists, since its callbacks fill the panels.
        presenter.onStart()
        // Send passes the description text as it stands, untrimmed, to onQueryChanged.
        binding.btnSend.setOnClickListener { presenter.onQueryChanged(binding.rateDescription.descriptionEdit.text.toString()) }
    }

    private enum class ViewState {
        PLUGINS, OPTIONS, DESCRIPTION
    }
}
