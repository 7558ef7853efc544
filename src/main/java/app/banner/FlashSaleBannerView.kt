/*
 * Builds a fixed-height banner for a supporting sale item, with a price button and a close button.
 * All setup runs in init: it inflates the layout into this view, sets the background, casts the
 * item, labels the button by the item's period, and wires both taps to the pager adapter's
 * listener. onMeasure then fixes the height at 200 dp.
 */
package app.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.Button
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.SupportingSaleBannerItem
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.SupportingSaleBannerItem.PeriodType

class FlashSaleBannerView(
        parent: ViewGroup,
        data: BannerItem,
        listener: BannerPagerAdapter.BannerListener
) : ConstraintLayout(parent.context) {


    companion object Factory {
        fun create(parent: ViewGroup, data: BannerItem, listener: BannerPagerAdapter.BannerListener): View =
                FlashSaleBannerView(parent, data, listener)
    }

    init {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_timeline_banner_flash_sale, this)

        view.background = ContextCompat.getDrawable(context, R.drawable.background_banner_supporting)

        // Smart cast: any other BannerItem subtype throws ClassCastException here, and from here
        // on data is read as SupportingSaleBannerItem.
        data as SupportingSaleBannerItem

        val btnConnect: Button = view.findViewById(R.id.btnConnect)

        // This when is an expression over the enum, so it must cover every PeriodType; a new
        // constant fails to compile until it gets a branch. Both branches format the price with
        // the platform locale.
        btnConnect.text = when (data.periodType) {
            PeriodType.YEAR -> context.getString(R.string.timelineBanner_supportingSaleButtonYear,
                    data.price.format(locale = ZenUtils.getPlatformLocale()))
            PeriodType.LIFETIME -> context.getString(R.string.timelineBanner_supportingSaleButtonForever,
                    data.price.format(locale = ZenUtils.getPlatformLocale()))
        }
        // Close sends only the item id to the listener, so removing the banner is left to the
        // listener.
        view.findViewById<View>(R.id.btnClose)
                .setOnClickListener { onCloseClicked(listener, data, it) }

        // Connect hands the item's link to the listener's onOpenLink.
        view.findViewById<Button>(R.id.btnConnect)
                .setOnClickListener { onConnectClicked(listener, data, it) }
    }

    private fun onCloseClicked(
            listener: BannerPagerAdapter.BannerListener,
            data: SupportingSaleBannerItem,
            view: View) {

        listener.onDismiss(data.id)
    }

    private fun onConnectClicked(
            listener: BannerPagerAdapter.BannerListener,
            data: SupportingSaleBannerItem,
            view: View) {

        listener.onOpenLink(data.link)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the width that super measured but ignores heightMeasureSpec; children were
        // measured against the original spec.
        setMeasuredDimension(measuredWidth, ZenUtils.dpToPx(200f))
    }
}
