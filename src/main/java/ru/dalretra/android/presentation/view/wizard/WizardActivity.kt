/*
 * Runs the onboarding wizard as one activity that swaps a fragment per step inside
 * R.id.modal_frame. onCreate builds the wizard DI graph, injects the provider, takes the view
 * model from it, starts it, and collects its state for the rest of the lifecycle. Each Step state
 * goes through showWizardStep to a show*Step method. That method reuses the fragment found under
 * its class-name tag, or creates a new one, then hands it the step's view model and sets the
 * loading overlay. IdleState ends the wizard by opening MainActivity. One SmsParsingRouter
 * instance is shared between the SMS DI module and the SMS fragment.
 */
package ru.dalretra.android.presentation.view.wizard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import activity.host.BaseActivity
import app.binding2.WizardActivityBinding
import inject.PresenterProvider
import setup.WizardSetupFragment
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.domain.auth.AuthListener
import ru.dalretra.android.presentation.subcomponents.WizardCurrencyModule
import ru.dalretra.android.presentation.subcomponents.WizardModule
import ru.dalretra.android.presentation.subcomponents.WizardPollComponent
import ru.dalretra.android.presentation.subcomponents.SmsWizardSubcomponent
import ru.dalretra.android.presentation.subcomponents.WizardSmsParsingModule
import ru.dalretra.android.presentation.subcomponents.WizardSubscriptionModule
import ru.dalretra.android.presentation.subcomponents.WizardConnectionComponent
import ru.dalretra.android.presentation.view.wizard.connection.ActivityWizardConnectionRouter
import ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionMainFragment
import ru.dalretra.android.presentation.view.wizard.currency.WizardCurrencyFragment
import ru.dalretra.android.presentation.view.wizard.poll.WizardPollFragment
import ru.dalretra.android.presentation.view.wizard.smsparsing.SmsParsingRouter
import ru.dalretra.android.presentation.view.wizard.smsparsing.SmsPermissionInteractor
import ru.dalretra.android.presentation.view.wizard.smsparsing.WizardSmsParsingFragment
import ru.dalretra.android.presentation.view.wizard.subscription.WizardSubscriptionFragment
import ru.dalretra.android.domain.interactor.wizard.WizardStep
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewState

class WizardActivity : BaseActivity(), AuthListener {
    /**
     * Created once per activity, so the router given to WizardSmsParsingModule and the one set on
     * WizardSmsParsingFragment are the same object.
     */
    private val smsParsingListener = SmsParsingRouter(this)
    /**
     * Holds the running fade-in so that hiding the overlay can cancel it part-way.
     */
    private var alphaAnimator: ViewPropertyAnimator? = null
    lateinit var viewModel: WizardViewModel

    private fun showFragment(fragment: Fragment) {
        // The first fragment is added with no animation and no back-stack entry. Each later one
        // replaces it with slide animations and is pushed to the back stack. Both cases tag the
        // fragment with its class name, and the show*Step lookups depend on that tag.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.modal_frame, fragment, fragment::class.java.name)
                .commit()
        } else {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
                .replace(R.id.modal_frame, fragment, fragment::class.java.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    /**
     * Filled by inject(this) in onCreate, so it must not be read before that call.
     */
    lateinit var viewModelProvider: PresenterProvider<WizardViewModel>
    private lateinit var binding: WizardActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WizardActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Injection must finish here before viewModelProvider.get() runs. Every module gets
        // lifecycleScope except WizardSubscriptionModule, which gets a separate main-thread scope.
        DalreTra.getAppComponent()
            .createMainScreen(
                WizardModule(lifecycleScope),
                WizardCurrencyModule(lifecycleScope),
                WizardConnectionComponent(lifecycleScope, ActivityWizardConnectionRouter(this)),
                WizardSmsParsingModule(lifecycleScope, SmsPermissionInteractor(this), smsParsingListener),
                SmsWizardSubcomponent(lifecycleScope),
                WizardSubscriptionModule(CoroutineScope(Dispatchers.Main)),
                WizardPollComponent(lifecycleScope),
            )
            .inject(this)

        viewModel = viewModelProvider.get()

        // start() is called before collection begins, and state is then collected from
        // lifecycleScope.
        viewModel.start()
        lifecycleScope.launch {
            // Each emitted state goes to handleState on the main thread, in the order it was
            // emitted.
            viewModel.state.collect {
                handleState(it)
            }
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this@WizardActivity, MainActivity::class.java))
        // finish() takes the wizard off the task, so the user cannot go back to it from
        // MainActivity.
        finish()
    }


    /**
     * super is not called, so back press neither closes the activity nor pops the fragment back
     * stack that showFragment builds.
     */
    override fun onBackPressed() {
        // Back navigation is disabled during the wizard
    }

    private fun handleState(state: WizardViewState) {
        when (state) {
            is WizardViewState.IdleState -> {
                openMainActivity()
            }

            is WizardViewState.Step -> {
                showWizardStep(state)
            }
        }
    }


    private fun showConnectionStep(state: WizardViewState.Step, isLoading: Boolean) {
        // Looking up the class-name tag means a repeated state for the same step, such as a change
        // in loading only, updates the existing fragment instead of creating a new one.
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardConnectionMainFragment::class.java.name) as? WizardConnectionMainFragment
            ?: WizardConnectionMainFragment()

        fragment.setViewModel(state.viewModel)

        showFragment(fragment)
        setLoadingVisible(isLoading)
    }

    private fun showCurrencyStep(state: WizardViewState.Step, isLoading: Boolean) {
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardCurrencyFragment::class.java.name) as? WizardCurrencyFragment
            ?: WizardCurrencyFragment()

        fragment.setViewModel(state.viewModel)

        showFragment(fragment)

        setLoadingVisible(isLoading)
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.progressLockView.visibility = View.VISIBLE
            // The overlay is made visible first and then faded to alpha 1 over 150 ms. Starting
            // from the alpha 0 set when it was hidden, it goes from clear to opaque.
            alphaAnimator = binding.progressLockView.animate().alpha(1f).apply {
                duration = 150L
                start()
            }
        } else {
            binding.progressLockView.visibility = View.GONE
            // Alpha is reset to 0 so the next show fades in from transparent again.
            binding.progressLockView.alpha = 0f
            alphaAnimator?.cancel()
        }
    }

    private fun showPollStep(state: WizardViewState.Step, isLoading: Boolean) {
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardPollFragment::class.java.name) as? WizardPollFragment
            ?: WizardPollFragment()

        fragment.setViewModel(state.viewModel)

        showFragment(fragment)
        setLoadingVisible(isLoading)
    }

    private fun showSetupStep(state: WizardViewState.Step, isLoading: Boolean) {
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardSetupFragment::class.java.name) as? WizardSetupFragment
            ?: WizardSetupFragment()

        // For this step the fragment shows loading itself, so the activity overlay is always
        // hidden.
        fragment.setViewModel(state.viewModel)
        fragment.setLoading(isLoading)

        showFragment(fragment)
        setLoadingVisible(false)
    }

    private fun showSmsParsingStep(state: WizardViewState.Step, isLoading: Boolean) {
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardSmsParsingFragment::class.java.name) as? WizardSmsParsingFragment
            ?: WizardSmsParsingFragment()

        fragment.setViewModel(state.viewModel)
        fragment.setSmsParsingRouter(smsParsingListener)

        showFragment(fragment)
        setLoadingVisible(isLoading)
    }


    private fun showSubscriptionStep(state: WizardViewState.Step, isLoading: Boolean) {
        val fragment = supportFragmentManager
            .findFragmentByTag(WizardSubscriptionFragment::class.java.name) as? WizardSubscriptionFragment
            ?: WizardSubscriptionFragment()

        // As with the setup step, loading is handed to the fragment and the activity overlay is
        // kept hidden.
        fragment.bindViewModel(state.viewModel)
        fragment.updateLoading(isLoading)

        showFragment(fragment)
        setLoadingVisible(false)
    }

    private fun showWizardStep(state: WizardViewState.Step) {
        // Every step other than the six listed here is ignored and leaves the current screen
        // unchanged.
        when (state.step) {
            WizardStep.ChooseCurrency -> {
                showCurrencyStep(state, state.isLoading)
            }

            WizardStep.Poll -> {
                showPollStep(state, state.isLoading)
            }

            WizardStep.Connection -> {
                showConnectionStep(state, state.isLoading)
            }

            WizardStep.SmsParsing -> {
                showSmsParsingStep(state, state.isLoading)
            }

            WizardStep.Setup -> {
                showSetupStep(state, state.isLoading)
            }

            WizardStep.Subscription -> {
                showSubscriptionStep(state, state.isLoading)
            }

            else -> Unit
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is forwarded to every attached fragment, whatever its requestCode, before the
        // base activity handles it.
        supportFragmentManager.fragments.forEach { fragment -> fragment.onActivityResult(requestCode, resultCode, data) }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
