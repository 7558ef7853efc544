/*
 * Hosts a wizard's subscription step as a Compose screen and decides whether the wizard should
 * show it at all. shouldStartInActivity asks the view model for a display variant and returns a
 * Future that waits on a one-shot latch until variants is assigned; a NONE variant makes the
 * answer false. While the step is shown, menu and back actions go to the view model. The current
 * viewState sets the up arrow and the close item. The step ends when viewState becomes Dismissed,
 * or on resume when the user no longer passes isSubscriptionExpiring.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Provider

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.WizardActivity
import ru.dalretra.android.fragments.BaseFragment
import ru.dalretra.android.presentation.subcomponents.ComponentModule
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscriptionPlanView
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.AppData
import ru.dalretra.android.tableobjects.User
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionState
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionVariants
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionViewModel

class WizardSubscriptionFragment : BaseFragment(), WizardActivity.WizardStep {
    @Inject
    lateinit var viewModelProvider: Provider<WizardSubscriptionViewModel>

    private var closeMenuItem: MenuItem? = null
    /**
     * Released once, by the first non-null assignment to variants. A CountDownLatch cannot be
     * reset, so a later assignment, even of null, leaves it released.
     */
    private val variantsReady = CountDownLatch(1)
    internal var variants: WizardSubscriptionVariants? = null
        set(value) {
            field = value
            // The field is written before countDown, so a thread released from await sees the new
            // value.
            if (value != null) variantsReady.countDown()
        }
    internal val viewModel: WizardSubscriptionViewModel

    init {
        // Injection runs in the constructor, before any lifecycle callback, so viewModelProvider
        // is filled before the next line reads it. In the other order, reading the lateinit
        // property would throw UninitializedPropertyAccessException.
        DalreTra.getAppComponent().plus(ComponentModule(lifecycleScope)).inject(this)
        viewModel = viewModelProvider.get()
    }

    /**
     * Строит заголовок экрана в зависимости от варианта показа
     */
    internal fun buildTitle(variants: WizardSubscriptionVariants?) =
        when (variants) {
            // Any other value, including null and NONE, gives an empty title.
            WizardSubscriptionVariants.FALLBACK_FREE -> resources.getString(R.string.wizardSubscription_subscribeTitle)
            WizardSubscriptionVariants.VISIBLE_FREE -> resources.getString(R.string.wizardSubscription_tryItTitle)
            else -> ""
        }

    /**
     * Собирает стилизованный текст условий подписки/политики конфиденциальности
     */
    internal fun buildTermsText(variants: WizardSubscriptionVariants?): AnnotatedString {
        val termsText = resources.getString(R.string.subscriptionPlan_terms)
        val privacyText = resources.getString(R.string.subscriptionPlan_privacy)
        val termsAndPrivacyText = resources.getString(R.string.subscriptionPlan_termsAndPrivacy, termsText, privacyText)
        val annotatedText = AnnotatedString(termsAndPrivacyText)
        // The template is filled with both link words, and their offsets are then found with
        // indexOf. This relies on each word appearing, with the terms text before the privacy
        // text. Example: terms at 10 with length 5 and privacy at 20 with length 7 give plain
        // slices [0,10), [15,20) and [27,end) around the two links.
        val termsPos = annotatedText.indexOf(termsText)
        val termsEnd = termsPos + termsText.length
        val privacyPos = annotatedText.indexOf(privacyText)
        val privacyEnd = privacyPos + privacyText.length
        return buildAnnotatedString {
            withStyle(ParagraphStyle(textAlign = TextAlign.Center, lineHeight = 16.sp)) {
                append(
                    annotatedText.subSequence(0 until termsPos)
                )
                // Ссылки помечаются аннотацией "URL" с адресом документа
                pushStringAnnotation(
                    tag = "URL",
                    annotation = SubscriptionPlanView.termsUrl.toString()
                )
                withStyle(SpanStyle(color = ZenColor.link)) {
                    append(
                        text = termsText
                    )
                }
                // pop closes the URL annotation, so it spans only the terms text and not the
                // connecting text appended next.
                pop()
                append(
                    annotatedText.subSequence(termsEnd until privacyPos)
                )
                pushStringAnnotation(
                    tag = "URL",
                    annotation = SubscriptionPlanView.privacyUrl.toString()
                )
                withStyle(SpanStyle(color = ZenColor.link)) {
                    append(
                        text = privacyText
                    )
                }
                pop()
                append(
                    annotatedText.subSequence(privacyEnd until annotatedText.length)
                )
            }
        }
    }

    /**
     * Проверяет, должен ли показываться шаг подписки в зависимости от состояния подписки пользователя.
     */
    private fun isSubscriptionExpiring(): Boolean {
        val user: User = AppData.getUser()
        // True only for a user with no subscription whose paidTill is below registrationDate plus
        // 23 * 60 * 60 = 82800. A null paidTill gives false, while a null registrationDate in that
        // case throws from the !! operator.
        return user.subscription == null && user.paidTill != null &&
            user.paidTill.toLong() < user.registrationDate!! + 23 * 60 * 60
    }

    /**
     * Reads viewState only at the moment of the call; the up arrow is shown only while the state
     * is Fallback.
     */
    internal fun updateActionBarState() {
        (context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
            viewModel.viewState.value is WizardSubscriptionState.Fallback
        )
    }

    internal fun updateCloseItemVisibility() {
        // Does nothing before onCreateOptionsMenu stores the item or after onDestroyOptionsMenu
        // clears it. The item is visible only for FALLBACK_FREE while the state is Content.
        closeMenuItem?.isVisible =
            variants == WizardSubscriptionVariants.FALLBACK_FREE && viewModel.viewState.value is WizardSubscriptionState.Content
    }

    internal fun openUrl(url: String) {
        // With no context attached, the safe call skips starting the VIEW intent.
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateActionBarState()
    }

    override fun shouldStartInActivity(activity: WizardActivity?): Future<Boolean> {
        // A user who fails the expiry test is marked unavailable in the activity, but the variant
        // check below still runs and a Future is still returned.
        if (!isSubscriptionExpiring()) {
            activity?.setSubscriptionStepAvailable(false)
        }
        // The collector and the check start only while no variant is known; after variants is set,
        // the returned Future is already done.
        if (variants == null) {
            lifecycleScope.launch {
                viewModel.variants.collect(VariantCollector(this@WizardSubscriptionFragment, this))
            }
            viewModel.checkWizardSubscriptionVariant()
        }
        // The result is ready once variants is set. The untimed get() waits for it; the timed get()
        // waits up to its timeout and answers false if it is still not set.
        return object : Future<Boolean> {
            override fun cancel(mayInterruptIfRunning: Boolean) = false

            override fun isDone() = variants != null

            /**
             * A timed-out await gives false before variants is read; once the latch is released,
             * any variant except NONE counts as true.
             */
            override fun get(timeout: Long, unit: TimeUnit?) =
                variantsReady.await(timeout, unit) && variants != WizardSubscriptionVariants.NONE

            override fun isCancelled() = false

            override fun get(): Boolean {
                variantsReady.await()
                return variants != WizardSubscriptionVariants.NONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.close, menu)
        // The item is kept so its visibility can be changed later; it is updated at once to match
        // the current variant and state.
        closeMenuItem = menu.findItem(R.id.close_item)
        updateCloseItemVisibility()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewState = viewModel.viewState
        val counter = viewModel.counter
        val progress = viewModel.progress
        // Runs on the view lifecycle scope, so collection stops when the view is destroyed, and
        // each onCreateView starts a new collector. Reaching Dismissed ends the step.
        viewLifecycleOwner.lifecycleScope.launch {
            viewState.collect {
                if (it == WizardSubscriptionState.Dismissed) {
                    finishStep()
                }
            }
        }
        return ComposeView(requireContext()).apply {
            id = R.id.wizard_subscription_fragment
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                ZenTheme(
                    content = WizardSubscriptionFragmentOnCreateViewViewClosure1x1x1(
                        this@WizardSubscriptionFragment,
                        counter,
                        viewState,
                        progress
                    )
                )
            }
        }
    }

    override fun onDestroyOptionsMenu() {
        // Clearing the reference turns later updateCloseItemVisibility calls into no-ops instead
        // of touching a discarded menu.
        closeMenuItem = null
        super.onDestroyOptionsMenu()
    }

    /**
     * Turns the up arrow off again, undoing updateActionBarState, so it does not stay on in the
     * activity after this fragment leaves.
     */
    override fun onDetach() {
        (context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The up arrow maps to the view model's back action and the close item to selectTrial;
            // both return true to consume the event.
            android.R.id.home -> {
                viewModel.onBackClicked()
                true
            }
            R.id.close_item -> {
                viewModel.selectTrial()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. A user who still passes restarts the view model through
        // onStart, and any other user leaves the step at once.
        if (isSubscriptionExpiring()) {
            viewModel.onStart()
        } else {
            finishStep()
        }
    }
}
