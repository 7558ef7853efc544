/*
 * Fades the features, subscription and referral-link sections of each pager page by how far the
 * page is from the center, with the center shifted by 24dp relative to page width. Any of the
 * three views may be absent from a page and is then skipped.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import android.view.View
import androidx.viewpager.widget.ViewPager
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

class PlanPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val featuresView: View? = page.findViewById(R.id.featuresView)
        val subscriptionView: View? = page.findViewById(R.id.subscriptionView)
        val referralLinkView: View? = page.findViewById(R.id.referralLinkView)

        // Example: if dpToPx(24f) is 72 and the page is 1080 px wide, position 0.5 gives an offset
        // of about 0.433 and an alpha of about 0.567. Offsets beyond ±1 give alpha 0.
        val offset: Float =
            position - ZenUtils.dpToPx(24f).toFloat() / page.width.toFloat()
        val value: Float =
            if ((offset < -1.0f) || (offset > 1.0f)) 0.0f
            else if (offset == 0.0f) 1.0f
            else 1.0f - Math.abs(offset)
        if (featuresView != null) {
            featuresView.setAlpha(value)
        }
        if (subscriptionView != null) {
            subscriptionView.setAlpha(value)
        }
        if (referralLinkView != null) {
            referralLinkView.setAlpha(value)
        }
    }
}
