/*
 * Screen that shows subscription plans in a pager and passes user actions to SubscribePresenter,
 * which answers through the SubscribeView methods. onCreate inflates the binding and injects
 * presenterProvider through a SubscribeModule built with this activity and its lifecycleScope. It
 * then takes a presenter and calls onStart, so binding must already exist when the presenter's
 * first callbacks arrive. The PlansPagerAdapter listener either opens the restore dialog or
 * forwards choices to the presenter. Presenter callbacks update the adapter, the lock overlay and
 * toasts. A paid subscription ends the screen with RESULT_OK and a paidTill extra.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import activity.host.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.binding2.SubscribeBinding
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.review.ReviewManager
import ru.dalretra.android.presentation.subcomponents.SubscribeModule
import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionDialogFragment
import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionView
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionVO
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult
import ru.dalretra.mobile.domain.service.subscription.CurrencyGrouper as SubscriptionSuccess
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribePresenter
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribeView

class SubscribeActivity : BaseActivity(), SubscribeView, RestoreSubscriptionView {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SubscribeActivity::class.java)
        }
    }

    @Inject
    lateinit var presenterProvider: javax.inject.Provider<SubscribePresenter>
    lateinit var presenter: SubscribePresenter
    private lateinit var binding: SubscribeBinding
    /**
     * The adapter is built when the activity object is created, but its listener reads presenter
     * only when it is called. Events must therefore arrive after onCreate has assigned presenter.
     * onUrlClick ignores productId and always calls onRestore.
     */
    private val plansAdapter = PlansPagerAdapter(object : PlansPagerAdapter.Listener {
        override fun onActionClick() {
            RestoreSubscriptionDialogFragment().show(
                this@SubscribeActivity.supportFragmentManager,
                RestoreSubscriptionDialogFragment::class.java.name
            )
        }

        override fun onUrlClick(productId: String) {
            this@SubscribeActivity.presenter.onRestore()
        }

        override fun onProductSelected(
            plan: SubscriptionPlanVO,
            selectedProduct: SubscriptionVO
        ) {
            this@SubscribeActivity.presenter.onPlanSubscribed(plan.type, selectedProduct.id)
        }
    })

    override fun showPlan(forPlan: SubscriptionPlanVO) {
        plansAdapter.hidePlanProgress(forPlan)
    }

    override fun showSubscriptionState(withResult: SubscriptionSuccess) {
        // The toast, the result and finish all run inside the lambda handed to
        // ReviewManager.requestReview, so the screen stays open until that lambda is called.
        ReviewManager.requestReview(this) {
            Toast.makeText(
                this@SubscribeActivity,
                R.string.subscriptionList_paidMessage,
                Toast.LENGTH_SHORT
            ).show()

            setResult(RESULT_OK, Intent().apply {
                // When paidTill is null, toDate is skipped and the extra is stored as null.
                putExtra("paidTill", withResult.paidTill?.toDate())
            })
            finish()
        }
    }

    override fun showTitle(message: String) {
        ZenUtils.showPlainToast(message, 1)
    }

    override fun showPrice(message: String) {
        ZenUtils.showMessage("", message)
    }

    override fun hideLoading() {
        binding.progressLockView.setVisibility(View.GONE)
    }

    override fun showSuccess() {
        binding.progressLockView.setVisibility(View.VISIBLE)
    }

    /**
     * The adapter is attached to the pager before setupWithViewPager, so the tabs are built from
     * the plans just set. The pages get an 8dp margin and a PlanPageTransformer with reversed
     * drawing order.
     */
    override fun showPlans(plans: List<SubscriptionPlanVO>) {
        plansAdapter.setPlans(plans)
        binding.vpPlans.adapter = plansAdapter
        binding.vpPlans.pageMargin = ZenUtils.dpToPx(8f)
        binding.tabLayout.setupWithViewPager(binding.vpPlans)
        binding.vpPlans.setPageTransformer(true, PlanPageTransformer())
    }

    override fun showPurchaseOptions(withError: SubscriptionResult) {
        // Loading maps to the already-paid message, and both Completed and Failure map to the
        // payment error. Any other result returns without showing a toast.
        val messageId = when (withError) {
            is SubscriptionResult.Loading -> R.string.subscriptionList_alreadyPaid
            is SubscriptionResult.Completed,
            is SubscriptionResult.Failure -> R.string.subscriptionList_paymentErrorMessage
            else -> return
        }
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show()
    }

    override fun showPlanFeatures(
        forPlan: SubscriptionPlanVO,
        products: List<SubscriptionVO>
    ) {
        plansAdapter.setPlanProducts(forPlan, products)
    }

    override fun showError(error: String) {
        ZenUtils.showMessage("", error)
    }

    override fun onEmailChanged(message: String) {
        ChatLauncher.openWithPrefill(this, message)
    }

    override fun showSelectedPlan(forPlan: SubscriptionPlanVO) {
        plansAdapter.showPlanProgress(forPlan)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection must come before presenterProvider.get(); reading the lateinit provider
        // earlier would throw UninitializedPropertyAccessException.
        DalreTra.getAppComponent().createInstrumentScreen(
            SubscribeModule(
                this,
                lifecycleScope
            )
        ).inject(this)
        presenter = presenterProvider.get()
        presenter.onStart()
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is handled as a back press. Other menu items go to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
