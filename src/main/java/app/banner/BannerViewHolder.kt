/*
 * Timeline row that shows a BannerNotification's banners in a horizontal ViewPager. Each call to
 * bind builds a fresh BannerPagerAdapter from the notification. With more than one banner it turns
 * on looping and starts mid-range so the user can swipe both ways. Button clicks from the pages
 * pass through forwarder to the PendingBalanceDiffListener given to setNotificationListener, which
 * must be set before any click or the lateinit read throws.
 */
package app.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.PendingBalanceDiffListener
import ru.dalretra.android.presentation.view.timeline.TimelineNotificationHolder
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerNotification

class BannerViewHolder(itemView: View) :
	TimelineViewHolder(itemView), TimelineNotificationHolder {

	private val pager: ViewPager = itemView.findViewById(R.id.listBanners)

	private var model: BannerNotification? = null

	private lateinit var listener: PendingBalanceDiffListener

	private lateinit var adapter: BannerPagerAdapter

	/**
	 * Maps each banner callback onto a PendingBalanceDiffListener method: connect to onRetry,
	 * allow to onClose, the dismiss id to onTransactionClick, the buy link to onAccountClick and
	 * the open link to onShowDetails.
	 */
	private val forwarder = object : BannerPagerAdapter.BannerListener {
		override fun onConnectClick() {
			listener.onRetry()
		}

		override fun onAllowClick() {
			listener.onClose()
		}

		override fun onDismiss(id: String) {
			listener.onTransactionClick(id)
		}

		override fun onBuyClick(link: String) {
			listener.onAccountClick(link)
		}

		override fun onOpenLink(link: String) {
			listener.onShowDetails(link)
		}

	}

	override fun bind(item: TimelineRowBuilder) {
		// Throws ClassCastException if the row is not a BannerNotification.
		val model = item as BannerNotification
		this.model = model
		pager.clipChildren = true
		pager.pageMargin = ZenUtils.dpToPx(32.0f)
		// The transformer shifts each page by its position times -16dp, so a neighbour one page to
		// the right is pulled 16dp left, inside the 32dp margin.
		val parallax = ParallaxPageTransformer(ZenUtils.dpToPx(-16.0f))
		pager.setPageTransformer(false, parallax)
		adapter = BannerPagerAdapter(model.banners.toMutableList(), forwarder)
		if (model.banners.size > 1) {
			// Repeat the pages and start from the middle
			adapter.enableLooping()
			pager.setAdapter(adapter)
			// With 3 banners the count is 300 and the start is 150, and 150 % 3 = 0, so the first
			// banner shows with 150 pages to either side.
			pager.setCurrentItem(adapter.getCount() / 2, false)
		} else {
			pager.setAdapter(adapter)
		}
	}

	override fun setNotificationListener(listener: PendingBalanceDiffListener) {
		this.listener = listener
	}

	companion object {
		private fun inflateView(parent: ViewGroup): View {
			return LayoutInflater.from(parent.context)
				.inflate(R.layout.view_timeline_notification_banners, parent, false)
		}

		fun create(parent: ViewGroup): BannerViewHolder {
			return BannerViewHolder(inflateView(parent))
		}
	}
}
