/*
 * Backs a ViewPager with one SubscriptionPlanView per plan and sends product lists and progress
 * calls to the page for a given plan. Products may arrive before or after that page exists.
 * setPlanProducts stores them in productsByPlan and updates a live view, and instantiateItem
 * applies any stored products to newly built pages.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionVO
import java.util.ArrayList
import java.util.HashMap
import java.util.WeakHashMap

class PlansPagerAdapter(
    private val listener: Listener) : PagerAdapter() {

    private val plans: MutableList<SubscriptionPlanVO> = ArrayList()
    private val productsByPlan: MutableMap<SubscriptionPlanVO, List<SubscriptionVO>> = HashMap()
    /**
     * Keys are held weakly, so a plan's entry can be discarded once setPlans drops that plan from
     * plans. Lookups for a plan without a page return null, and the product and progress calls
     * then skip the view.
     */
    private val viewsByPlan: MutableMap<SubscriptionPlanVO, SubscriptionPlanView> = WeakHashMap()

    interface Listener {
        fun onProductSelected(plan: SubscriptionPlanVO, product: SubscriptionVO)
        fun onActionClick()
        fun onUrlClick(url: String)
    }

    fun setPlans(plans: List<SubscriptionPlanVO>) {
        this.plans.clear()
        // Stored products are cleared as well, so products must be set again for the new plans.
        productsByPlan.clear()
        this.plans.addAll(plans)
        notifyDataSetChanged()
    }

    fun setPlanProducts(plan: SubscriptionPlanVO, products: List<SubscriptionVO>) {
        productsByPlan[plan] = products
        viewsByPlan[plan]?.setProducts(products)
    }

    fun showPlanProgress(plan: SubscriptionPlanVO) {
        viewsByPlan[plan]?.showProgress()
    }

    fun hidePlanProgress(plan: SubscriptionPlanVO) {
        viewsByPlan[plan]?.hideProgress()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return plans.size
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and rebuild its pages on
     * notifyDataSetChanged, so new plans get fresh views.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val plan: SubscriptionPlanVO = plans[position]
        val view: SubscriptionPlanView = SubscriptionPlanView.create(container, plan, listener)
        val products: List<SubscriptionVO>? = productsByPlan[plan]
        if (products != null) {
            view.setProducts(products)
        }
        viewsByPlan[plan] = view
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
