/*
 * Feeds banner pages to a ViewPager, picking a view class by each BannerItem's type and using the
 * created view itself as the page key. Looping works by multiplying the page count and folding
 * positions back onto the dataset by modulo. enableLooping has to run before the adapter is
 * attached, as BannerViewHolder does. Clicks inside any page go to the single BannerListener
 * passed in.
 */
package app.banner

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem

class BannerPagerAdapter(
    private val dataset: List<BannerItem>,
    private val bannerListener: BannerListener
) : PagerAdapter() {
	/**
	 * Sets the count to 100 copies of the dataset; the pager reads getCount when the adapter is
	 * set, so this call comes before setAdapter.
	 */
	fun enableLooping() {
		this.repeatCount = 100
	}

		private var repeatCount = 1

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // An empty dataset gives 0 pages, and 3 items with looping give 300.
        return dataset.size * repeatCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Folds a repeated position back onto the dataset, e.g. position 151 with 3 items gives
        // 151 % 3 = 1, the second banner.
        val innerPosition = position % dataset.size
        // A when used as a value with no else must cover every Type, so a new banner type needs a
        // branch here.
        val view: View = when (dataset.get(innerPosition).type) {
            BannerItem.Type.CONNECT_BANK -> ConnectBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.ADD_ACCOUNTS -> AddAccountsBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.ADD_TRANSACTIONS -> AddTransactionsBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.PUSH_NOTIFICATIONS -> NotificationsBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.BLACK_FRIDAY -> BlackFridayBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.NEW_YEAR -> NewYearBannerView.create(container, dataset.get(innerPosition), bannerListener)
            BannerItem.Type.SUPPORTING_SALE -> FlashSaleBannerView.create(container, dataset.get(innerPosition), bannerListener)
        }
        // The view is added to the container and returned as the key, which isViewFromObject and
        // destroyItem rely on.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Callbacks raised by the banner pages; each view calls only the ones for its own buttons, and
     * onDismiss carries the banner id.
     */
    interface BannerListener {
        fun onConnectClick()
        fun onAllowClick()
        fun onDismiss(id: String)
        fun onBuyClick(link: String)
        fun onOpenLink(link: String)
    }
}
