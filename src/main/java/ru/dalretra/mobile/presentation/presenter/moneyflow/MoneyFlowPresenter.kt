/*
 * Loads money-flow pages by integer offset through the interactor, caches each page by offset and
 * shows it in the view. onPeriodSelected shows a cached page at once, or loads it while the
 * ProgressAnimator drives the loading indicator. onCategorySelected only fills the cache for an
 * offset and its neighbours. All work runs in coroutines on the given scope, and no entry is ever
 * removed from the cache.
 */
package ru.dalretra.mobile.presentation.presenter.moneyflow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowLoader
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowParams
import ru.dalretra.mobile.presentation.ProgressAnimator
import delegates.weak

class MoneyFlowPresenter(
    private val interactor: MoneyFlowLoader,
    private val scope: CoroutineScope
) : MoneyFlowActions, MoneyFlowParams {
    private val viewDelegate = weak<MoneyFlowView?>()
    var view: MoneyFlowView? by viewDelegate

    /**
     * An entry is written only after its load finishes, so a second request for the same offset
     * while a load is still in flight starts another load.
     */
    private val cache = HashMap<Int, MoneyFlowData>()
    private fun loadIfNeeded(offset: Int) {
        if (!cache.containsKey(offset)) {
            scope.launch {
                val result = interactor.loadMoneyFlowPage(offset)
                cache[offset] = result
            }
        }
    }

    override fun onPeriodSelected(offset: Int) {
        if (cache.containsKey(offset)) {
            scope.launch {
                view?.showMoneyFlow(cache.getValue(offset))
            }
        } else {
            scope.launch {
                animator.start()
                // The finally block stops the animator even if loading throws; the exception then
                // skips both showing and caching.
                val result = try {
                    interactor.loadMoneyFlowPage(offset)
                } finally {
                    animator.stop()
                }
                view?.showMoneyFlow(result)
                cache[offset] = result
            }
        }
    }

    // Preloads the page at the offset and its neighbours.
    override fun onCategorySelected(offset: Int) {
        // For offset 5 this checks 5, then 4, then 6, loading only those not yet cached.
        loadIfNeeded(offset)
        loadIfNeeded(offset - 1)
        loadIfNeeded(offset + 1)
    }

    /**
     * The listener turns the animator's show and hide events into loading calls on the current
     * view.
     */
    private val animator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
        override fun onShow() {
            view?.showLoading()
        }

        override fun onHide() {
            view?.hideLoading()
        }
    })
}
