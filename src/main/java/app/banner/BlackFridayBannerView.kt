/*
 * Black Friday carousel page that reads price and link from the item, which must be a
 * BlackFridayBannerItem, and puts the price, formatted for the platform locale, into the title
 * string. It wires two buttons: close sends the id to onDismiss, and buy sends the link to
 * onBuyClick. It uses its own background drawable and the same fixed 200dp height as the other
 * banner pages.
 */
package app.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.banner.BannerPagerAdapter.BannerListener
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BlackFridayBannerItem

class BlackFridayBannerView(parent: ViewGroup, data: BannerItem, listener: BannerListener) :
	ConstraintLayout(parent.context) {
	init {
		val rootView = LayoutInflater.from(context).inflate(R.layout.list_item_timeline_banner_black_friday, this)
		rootView.background = ContextCompat.getDrawable(context, R.drawable.background_banner_black_friday)
		// The cast throws for any other BannerItem subtype; the adapter creates this view only for
		// BLACK_FRIDAY items.
		val item = data as BlackFridayBannerItem
		(rootView.findViewById<View>(R.id.tvTitle) as TextView).text = context.getString(
			R.string.timelineBanner_blackFridayTitle,
			item.price.format(locale = ZenUtils.getPlatformLocale())
		)
		(rootView.findViewById<View>(R.id.tvText) as TextView)
			.text = context.getString(R.string.timelineBanner_blackFridayText)

		rootView.findViewById<View>(R.id.btnClose)
			.setOnClickListener { v -> handleClose(listener, item, v) }
		// Buy passes the item's link, not its id, to onBuyClick.
		rootView.findViewById<View>(R.id.btnBuy)
			.setOnClickListener { v -> handleBuy(listener, item, v) }
	}

	private fun handleClose(listener: BannerListener, data: BlackFridayBannerItem, v: View) {
		listener.onDismiss(data.id)
	}

	private fun handleBuy(listener: BannerListener, data: BlackFridayBannerItem, v: View) {
		listener.onBuyClick(data.link)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Fixed 200dp height, the same as the other banner pages.
		setMeasuredDimension(measuredWidth, ZenUtils.dpToPx(200.0f))
	}

	companion object {
		fun create(parent: ViewGroup, data: BannerItem, listener: BannerListener): View {
			return BlackFridayBannerView(parent, data, listener)
		}
	}
}
