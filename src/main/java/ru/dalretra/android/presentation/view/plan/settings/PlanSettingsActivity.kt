/*
 * Hosts the plan settings Compose screen and can show one fragment on top of it. onCreate injects
 * dependencies, gets the view model and draws its state; screen events become view model calls or
 * back navigation. fragmentState is the shared link: onDoneClicked puts a tuner fragment into it,
 * the overlay container animates it in, and onBackPressed clears it and reloads the settings.
 * Injection in onCreate has to run before anything reads viewModel.
 */
package ru.dalretra.android.presentation.view.plan.settings

import activity.host.BaseActivity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import inject.PresenterProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.PlanSettingsComponent
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.settings.SettingsSelectionListener
import ru.dalretra.android.presentation.view.settings.WheelPickerBottomSheet
import ru.dalretra.android.presentation.view.theme.FragmentContainer
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsView
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewModel

class PlanSettingsActivity : BaseActivity(), PlanSettingsView {
    lateinit var viewModelProvider: PresenterProvider<PlanSettingsViewModel>
    lateinit var viewModel: PlanSettingsViewModel
    /**
     * The fragment shown over the settings screen, or null when none is shown; tryEmit on a
     * MutableStateFlow always succeeds.
     */
    private val fragmentState = MutableStateFlow<Fragment?>(null)

    @Composable
    private fun PlanFragmentContainer(
        fragment: State<Fragment?>,
    ) {
        // Slides the overlay in from the right when the state becomes non-null and out to the left
        // when it becomes null, over 300 ms each way.
        AnimatedVisibility(
            visible = fragment.value != null,
            modifier = Modifier.fillMaxSize(),
            enter = slideInHorizontally(
                animationSpec = tween(durationMillis = 300),
                initialOffsetX = { fullWidth -> fullWidth }, // enter from right
            ),
            exit = slideOutHorizontally(
                animationSpec = tween(durationMillis = 300),
                targetOffsetX = { fullWidth -> -fullWidth }, // exit to left
            ),
        ) {
            fragment.value?.let {
                // Adds the fragment through the activity's fragment manager, tagged with its class
                // name.
                FragmentContainer(
                    modifier = Modifier.fillMaxSize(),
                    supportFragmentManager,
                ) { i ->
                    add(i, it, it.javaClass.name)
                }
            }
        }
    }

    override fun onDoneClicked() {
        // Each click builds a new tuner fragment, and emitting replaces any fragment already in
        // the state.
        fragmentState.tryEmit(PlanModeTunerFragment())
    }

    override fun onModeSelected(mode: Int) {
        // Opens a wheel picker preselected at mode; the value the user picks goes to
        // onMonthStartChanged.
        WheelPickerBottomSheet.newInstance(
            callback = object : SettingsSelectionListener {
                override fun onSelected(value: Int) {
                    viewModel.onMonthStartChanged(value)
                }
            },
            selection = mode,
        ).show(supportFragmentManager, WheelPickerBottomSheet::class.java.name)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While an overlay is open, back closes it instead of leaving; the fragment is told
        // through isBackHandled first.
        if (fragmentState.value != null) {
            (fragmentState.value as? BaseZenFragment)?.isBackHandled()
            fragmentState.tryEmit(null)
            // Runs in lifecycleScope, so the reload is cancelled if the activity is destroyed
            // during the delay.
            lifecycleScope.launch {
                // reload the settings shortly after the fragment has been closed
                delay(100)
                viewModel.onStart()
            }
        } else {
            // With no overlay, the view model hears about back before the default handling
            // finishes the activity.
            viewModel.onBackPressed()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the next line: viewModelProvider is lateinit and reading it
        // uninitialized throws.
        DalreTra.getAppComponent().createFilterScreen(PlanSettingsComponent(lifecycleScope, this)).inject(this)
        viewModel = viewModelProvider.get()

        viewModel.onCreate()
        setContent {
            ZenTheme {
                // Starting from null keeps the screen empty until the first state arrives, while
                // the overlay container is still composed.
                val state = viewModel.state.collectAsState(initial = null).value
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (state != null) {
                        // The help event ends editing through onEditingFinished and opens nothing
                        // itself.
                        PlanSettingsScreen(uiState = state) { event ->
                            when (event) {
                                is PlanSettingsNavigationEvent.NavigateBack -> onBackPressed()
                                is PlanSettingsNavigationEvent.OnFlagSettingSwitch -> viewModel.onFlagChanged(event.setting)
                                is PlanSettingsNavigationEvent.NavigateToPlanSettingsHelp -> viewModel.onEditingFinished()
                                is PlanSettingsNavigationEvent.OnValueSettingClick -> viewModel.onValueClicked(event.setting)
                            }
                        }
                    }
                    // Placed after the screen in the Box so the fragment draws on top of it.
                    PlanFragmentContainer(fragmentState.collectAsState())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the settings each time the activity starts, the same call made after an overlay
        // closes.
        viewModel.onStart()
    }
}
