/*
 * Builds the page for one subscription plan: icon, title, status hint, feature list, buy, restore
 * and cancel buttons, and clickable terms, privacy and referral-link text. The constructor sets up
 * everything that depends only on the plan, and button clicks go to the
 * PlansPagerAdapter.Listener. Products arrive later through setProducts, which fills the product
 * list and reveals the subscription section; until then the buy button does nothing. showProgress
 * and hideProgress switch section visibility and are called by the pager adapter.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.binding2.SubscriptionPlanBinding
import ru.dalretra.android.R
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.android.presentation.view.referrallink.ReferralLinkDialog
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionVO
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

class SubscriptionPlanView(parent: ViewGroup, data: SubscriptionPlanVO, listener: PlansPagerAdapter.Listener) :
    LinearLayout(parent.context) {

    /**
     * Kept so the buy and cancel click listeners can read the plan after construction.
     */
    private val plan: SubscriptionPlanVO
    /**
     * Null until setProducts runs; the buy button checks it before touching the adapter.
     */
    private var products: List<SubscriptionVO>? = null
    /**
     * Assigned in setProducts in the same call as products, so it is initialized whenever products
     * is non-null.
     */
    private lateinit var adapter: ProductsAdapter
    /**
     * The binding's views are inflated with this LinearLayout as their parent.
     */
    private val binding: SubscriptionPlanBinding = SubscriptionPlanBinding.inflate(LayoutInflater.from(context), this)

    init {
        setOrientation(VERTICAL)
        setPaddingRelative(0, ZenUtils.dpToPx(16f), 0, ZenUtils.dpToPx(20f))
        plan = data
        binding.pictureImage.setImageResource(when (data.type) {
            SubscriptionService.SubscriptionPlan.FREE -> R.drawable.ic_free_plan
            SubscriptionService.SubscriptionPlan.PREMIUM -> R.drawable.ic_premium_plan
        })
        binding.titleText.setText(context.getString(when (data.type) {
            SubscriptionService.SubscriptionPlan.FREE -> R.string.subscriptionPlan_free
            SubscriptionService.SubscriptionPlan.PREMIUM -> R.string.subscriptionPlan_premium
        }))
        binding.hintText.setText(getStatusText(data))
        // The green check after the hint appears for every connection type except NONE and
        // NO_SUBSCRIPTION, that is CURRENT, TRIAL, EVERLASTING and SUBSCRIPTION.
        if (data.connected === SubscriptionPlanVO.ConnectionType.NONE ||
            data.connected === SubscriptionPlanVO.ConnectionType.NO_SUBSCRIPTION
        ) {
            //do nothing
        } else {
            binding.hintText.setCompoundDrawablePadding(ZenUtils.dpToPx(4f))
            binding.hintText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                VectorDrawableCompat.create(
                    context.getResources(),
                    R.drawable.ic_check_filled_green,
                    context.getTheme()
                ),
                null
            )
        }
        binding.featuresTitleText.setText(context.getString(when (data.type) {
            SubscriptionService.SubscriptionPlan.FREE -> R.string.subscriptionPlan_freeFeaturesTitle
            SubscriptionService.SubscriptionPlan.PREMIUM -> R.string.subscriptionPlan_premiumFeaturesTitle
        }))
        binding.featuresList.setLayoutManager(LinearLayoutManager(context))
        binding.featuresList.setAdapter(FeaturesAdapter(data.features))
        // The free plan shows the freeFeaturesExcluded footer, while the premium plan hides the
        // footer entirely.
        when (data.type) {
            SubscriptionService.SubscriptionPlan.FREE -> binding.featuresFooterText.setText(
                context.getString(R.string.subscriptionPlan_freeFeaturesExcluded)
            )
            SubscriptionService.SubscriptionPlan.PREMIUM -> binding.featuresFooterText.setVisibility(
                GONE
            )
        }
        // Clicks before setProducts, or with an empty product list, do nothing. Otherwise the
        // product at the adapter's selected position is reported together with this plan.
        binding.buyButton.setOnClickListener(OnClickListener {
            if (products != null && products!!.isNotEmpty()) {
                listener.onProductSelected(plan, products!![adapter.selectedPosition])
            }
        })
        // Restore is hidden for SUBSCRIPTION and EVERLASTING. For all other connection types it is
        // shown and calls onActionClick.
        if (data.connected === SubscriptionPlanVO.ConnectionType.SUBSCRIPTION ||
            data.connected === SubscriptionPlanVO.ConnectionType.EVERLASTING
        ) {
            binding.restoreButton.setVisibility(GONE)
        } else {
            binding.restoreButton.setVisibility(VISIBLE)
            binding.restoreButton.setOnClickListener(OnClickListener {
                listener.onActionClick()
            })
        }
        binding.linksText.setText(links)
        binding.linksText.setMovementMethod(LinkMovementMethod.getInstance())
        // The cancel button appears only when the plan has a current subscription id, and it
        // passes that id to onUrlClick.
        if (data.currentSubscriptionId != null) {
            binding.cancelButton.setVisibility(VISIBLE)
            binding.cancelButton.setOnClickListener(OnClickListener {
                listener.onUrlClick(
                    plan.currentSubscriptionId!!
                )
            })
        } else {
            binding.cancelButton.setVisibility(GONE)
        }
        binding.referralLinkText.setText(referralLink)
        binding.referralLinkText.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Builds the terms-and-privacy line: the two phrases are inserted into a format string, then
     * each is found with indexOf and made clickable. Each phrase must appear in the formatted
     * text, because an indexOf result of -1 would make setSpan fail. If a phrase occurs twice,
     * only its first occurrence becomes a link.
     */
    private val links: SpannableString
        get() {
            val end_words: String = resources.getString(R.string.subscriptionPlan_terms)
            val privacy: String = resources.getString(R.string.subscriptionPlan_privacy)
            val links_full: SpannableString = SpannableString(
                resources.getString(
                    R.string.subscriptionPlan_termsAndPrivacy,
                    end_words,
                    privacy
                )
            )
            val starAgree: Int = links_full.indexOf(end_words)
            val endAgree: Int = starAgree + end_words.length
            val startPrivacy: Int = links_full.indexOf(privacy)
            val endPrivacy: Int = startPrivacy + privacy.length
            val clickableSpanEnding: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, termsUrl))
                }

                // Keeps the base link styling but removes the underline; every span in this view
                // uses the same override.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setUnderlineText(false)
                }
            }
            val clickableSpanPrivacy: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, privacyUrl))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setUnderlineText(false)
                }
            }
            links_full.setSpan(
                clickableSpanEnding,
                starAgree,
                endAgree,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            links_full.setSpan(
                clickableSpanPrivacy,
                startPrivacy,
                endPrivacy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return links_full
        }

    /**
     * The whole referral text is one link: indexOf of the string within itself is 0, so the span
     * covers it from start to end, and clicking opens ReferralLinkDialog.
     */
    private val referralLink: SpannableString
        get() {
            val referralLinkText: String =
                resources.getString(R.string.subscriptionPlan_referralLinkShowDetails)
            val referralLink: SpannableString = SpannableString(
                referralLinkText
            )
            val referralLinkTextStart: Int = referralLink.indexOf(referralLinkText)
            val referralLinkTextEnd: Int = referralLinkTextStart + referralLinkText.length
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ReferralLinkDialog(context).show()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setUnderlineText(false)
                }
            }
            referralLink.setSpan(
                clickableSpan,
                referralLinkTextStart,
                referralLinkTextEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return referralLink
        }

    /**
     * Maps the plan's connection type to the hint line. TRIAL and SUBSCRIPTION read tillDate with
     * !!, so a plan of either type must carry a date or this throws a NullPointerException.
     */
    private fun getStatusText(vo: SubscriptionPlanVO): String {
        return when (vo.connected) {
            SubscriptionPlanVO.ConnectionType.NONE -> context.getString(R.string.subscriptionPlan_plan)
            SubscriptionPlanVO.ConnectionType.NO_SUBSCRIPTION -> context.getString(R.string.subscriptionPlan_noSubscription)
            SubscriptionPlanVO.ConnectionType.CURRENT -> context.getString(R.string.subscriptionPlan_yourPlan)
            SubscriptionPlanVO.ConnectionType.TRIAL -> {
                val till: PlatformDate = vo.tillDate!!
                // One is added to the DateUtils2 day difference between tillDate and the start of
                // today. The result both selects the plural form and is shown as the number.
                val days: Int = DateUtils2.daysBetween(till, DateUtils2.startOfDay(PlatformDate())) + 1
                context.getResources().getQuantityString(
                    R.plurals.subscriptionPlan_trialTill, days,
                    days.toString()
                )
            }
            SubscriptionPlanVO.ConnectionType.EVERLASTING -> context.getString(R.string.subscriptionPlan_forever)
            SubscriptionPlanVO.ConnectionType.SUBSCRIPTION -> {
                // Formats tillDate in the device locale as a date with an abbreviated month and no
                // time, then inserts it into the subscription-till string.
                val date: String = DateUtils.formatDateTime(
                    context, vo.tillDate!!.timeMillis,
                    DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE
                )
                context.getString(R.string.subscriptionPlan_subscriptionTill, date)
            }
        }
    }

    fun showProgress() {
        binding.subscriptionView.setVisibility(VISIBLE)
        binding.productsView.setVisibility(GONE)
        binding.progressWheel.setVisibility(GONE)
        binding.errorText.setVisibility(VISIBLE)
    }

    fun hideProgress() {
        binding.referralLinkView.setVisibility(GONE)
        binding.subscriptionView.setVisibility(GONE)
        binding.errorText.setVisibility(GONE)
        binding.progressWheel.setVisibility(VISIBLE)
    }

    /**
     * Picks the first product flagged isDefault as the initial selection, or -1 if none is
     * flagged. It then rebuilds the products adapter and shows the products, subscription and
     * referral-link sections, hiding the progress wheel and error text. Each call replaces the
     * stored list and the adapter.
     */
    fun setProducts(products: List<SubscriptionVO>) {
        var defaultProduct: Int = -1
        for ((index, product) in products.withIndex()) {
            if (product.isDefault) {
                defaultProduct = index
                break
            }
        }
        this.products = products
        binding.progressWheel.setVisibility(GONE)
        binding.errorText.setVisibility(GONE)
        binding.productsList.setLayoutManager(LinearLayoutManager(context))
        adapter = ProductsAdapter(products, defaultProduct)
        binding.productsList.setAdapter(adapter)
        binding.referralLinkView.setVisibility(VISIBLE)
        binding.subscriptionView.setVisibility(VISIBLE)
        binding.productsView.setVisibility(VISIBLE)
        // Spacing is added only once; item decorations accumulate, so repeated setProducts calls
        // would otherwise stack 8dp gaps.
        if (binding.productsList.itemDecorationCount == 0) {
            binding.productsList.addItemDecoration(
                SpacingItemDecoration(
                    topSpacing = ZenUtils.dpToPx(8f)
                )
            )
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            data: SubscriptionPlanVO, listener: PlansPagerAdapter.Listener
        ): SubscriptionPlanView {
            return SubscriptionPlanView(parent, data, listener)
        }

        /**
         * Both URLs are parsed from the host resolver on first access and then shared by every
         * instance. The terms and privacy spans open them with ACTION_VIEW.
         */
        val termsUrl: Uri
            get() = termsUrlLazy.value

        val privacyUrl: Uri
            get() = privacyUrlLazy.value

        private val privacyUrlLazy: Lazy<Uri> = lazy {
            Uri.parse(
                NetworkHosts.hostResolver.privacyUrl.value
            )
        }

        private val termsUrlLazy: Lazy<Uri> = lazy {
            Uri.parse(
                NetworkHosts.hostResolver.termsUrl.value
            )
        }
    }
}
