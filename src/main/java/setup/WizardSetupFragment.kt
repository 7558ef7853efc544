package setup

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel

/**
 * The wizard's setup step: while the app is being set up it shows its own progress indicator.
 */
class WizardSetupFragment : BaseZenFragment() {
    private var viewModel: WizardSetupViewModel? = null
    private var isLoading = false
    private var progress: ProgressBar? = null
    private var start: Job? = null

    fun setViewModel(value: Any?) {
        viewModel = value as? WizardSetupViewModel ?: return
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.wizard_setup_fragment, container, false) as ViewGroup
        progress = ProgressBar(requireContext()).also {
            root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        setLoading(isLoading)
        return root
    }

    /** The view model prepares only a known state, so its start waits for onCreate's check to end. */
    override fun onStart() {
        super.onStart()
        val viewModel = viewModel ?: return
        start = lifecycleScope.launch {
            viewModel.state.first { it != null }
            viewModel.onStart()
        }
    }

    override fun onStop() {
        start?.cancel()
        super.onStop()
    }

    override fun onDestroyView() {
        progress = null
        super.onDestroyView()
    }
}
