/*
 * Drives the plan intro screen: onCreate starts a progress animator, waits for the interactor to
 * load, stops the animator and emits a state built from the interactor's answers. All states pass
 * through one replaying shared flow, which state and the animator's callbacks both read back.
 * Closing the screen records the intro as shown, and navigateBack calls the router.
 */
package ru.dalretra.mobile.presentation.presenter.plan.intro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.intro.PlanIntroInteractor
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator

class PlanIntroViewModel(private val resources: LocalizedStrings,
                         private val lifecycleScope: CoroutineScope,
                         private val interactor: PlanIntroInteractor,
                         private val router: PlanIntroView) {
  /**
   * A replay of one keeps the latest state for the callbacks, and the spare buffer lets tryEmit
   * succeed without suspending.
   */
  private val eventFlow = MutableSharedFlow<PlanIntroViewState>(replay = 1, extraBufferCapacity = 10)
  private val stateLazy = lazy { eventFlow.wrapSharedFlow() }
  val state: StateFlow<PlanIntroViewState> get() = stateLazy.value
  private val progressAnimator = ProgressAnimator(lifecycleScope, object : ProgressAnimator.Listener {
    override fun onShow() {
      // The replay cache may be empty before the first emission, so in that case a fresh state is
      // built and marked as loading.
      val viewState = eventFlow.replayCache.lastOrNull()
      if (viewState == null || !viewState.isLoading) {
        eventFlow.tryEmit((viewState ?: buildViewState()).copy(isLoading = true))
      }
    }

    override fun onHide() {
      val viewState = state.value
      if (viewState.isLoading) {
        eventFlow.tryEmit(viewState.copy(isLoading = false))
      }
    }
  })

  fun onCreate() {
    lifecycleScope.launch {
      progressAnimator.start()
      fetchData()
    }
  }

  fun onCloseClicked() {
    lifecycleScope.launch {
      interactor.markIntroShown()
    }
  }

  fun navigateBack() {
    router.showIntro()
  }

  private suspend fun fetchData() {
    interactor.loadIntroShown()
    // The animator stops once loading returns, and then the state is replaced by one rebuilt from
    // the interactor.
    progressAnimator.stop()
    eventFlow.tryEmit(buildViewState())
  }

  private fun buildViewState(): PlanIntroViewState {
    val introShown = interactor.isIntroSeen()
    val expiredSubscription = interactor.getIntroState()
    // A null from isIntroSeen gives no offer and keeps the state loading.
    return PlanIntroViewState(
      offerSubscription = introShown == false,
      subscriptionText = buildSubscriptionText(introShown, expiredSubscription),
      isLoading = introShown == null)
  }

  private fun buildSubscriptionText(introShown: Boolean?, expiredSubscription: PlatformDate?): String {
    return when {
      // A known expiry date takes priority over the no-subscription text; with neither, the text
      // is empty.
      expiredSubscription != null -> resources.getString("planIntro_trialSubscription", expiredSubscription.format("dd.MM.yyyy"))
      introShown == false -> resources.getString("planIntro_noSubscription")
      else -> ""
    }
  }
}
