/*
 * Builds the new year promotion banner through a view binding, sets its background and fixed
 * texts, and sends close and buy taps to the pager adapter's listener. The item supplies only its
 * id and link; the title and body come from string resources.
 */
package app.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding2.ItemBannerNewYearBinding
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.NewYearBannerItem

/**
 * Banner view for the new year promotion.
 */
class NewYearBannerView(
        parent: ViewGroup,
        data: BannerItem,
        listener: BannerPagerAdapter.BannerListener
) : ConstraintLayout(parent.context) {

    /**
     * Declared above init, so it is initialized first; init reads binding.root and would fail if
     * this property came after it.
     */
    private val binding = ItemBannerNewYearBinding.inflate(LayoutInflater.from(context), this)

    companion object Factory {
        fun create(parent: ViewGroup, data: BannerItem, listener: BannerPagerAdapter.BannerListener): View =
                NewYearBannerView(parent, data, listener)
    }

    init {
        val view = binding.root

        view.background = ContextCompat.getDrawable(context, R.drawable.background_banner_new_year)

        // Throws ClassCastException for any other BannerItem subtype, and data is read as
        // NewYearBannerItem after it.
        data as NewYearBannerItem

        binding.tvTitle.text = context.getString(R.string.timelineBanner_newYearTitle)
        binding.tvText.text = context.getString(R.string.timelineBanner_newYearText)

        view.findViewById<View>(R.id.btnClose)
                .setOnClickListener { onCloseClicked(listener, data, it) }


        // Unlike the flash sale banner, this tap calls onBuyClick rather than onOpenLink, passing
        // the item's link.
        view.findViewById<View>(R.id.btnBuy)
                .setOnClickListener { onBuyClicked(listener, data, it) }
    }

    private fun onCloseClicked(
            listener: BannerPagerAdapter.BannerListener,
            data: NewYearBannerItem,
            view: View) {

        listener.onDismiss(data.id)
    }

    private fun onBuyClicked(
            listener: BannerPagerAdapter.BannerListener,
            data: NewYearBannerItem,
            view: View) {

        listener.onBuyClick(data.link)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is forced to 200 dp whatever the parent asks, and width stays as measured.
        setMeasuredDimension(measuredWidth, ZenUtils.dpToPx(200f))
    }
}
