/*
 * Push-notification carousel page: the constructor inflates the notifications layout into itself,
 * close sends the banner id to onDismiss, and allow calls onAllowClick, which BannerViewHolder
 * routes to onClose. The page always measures 200dp tall.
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
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerItem

class NotificationsBannerView(parent: ViewGroup, data: BannerItem, listener: BannerListener) :
	ConstraintLayout(parent.context) {
	init {
		val rootView =
			LayoutInflater.from(context).inflate(R.layout.list_item_timeline_banner_notifications, this)
		rootView.background = ContextCompat.getDrawable(context, R.drawable.background_banner_item)
		rootView.findViewById<View>(R.id.btnClose)
			.setOnClickListener { v -> handleClose(listener, data, v) }
		// Allow carries no banner data; the adapter creates this view only for PUSH_NOTIFICATIONS
		// items.
		rootView.findViewById<View>(R.id.btnAllow)
			.setOnClickListener { v -> handleAllow(listener, v) }
	}

	private fun handleClose(listener: BannerListener, data: BannerItem, v: View) {
		listener.onDismiss(data.id)
	}

	private fun handleAllow(listener: BannerListener, v: View) {
		listener.onAllowClick()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Keeps super's width and replaces only the height.
		setMeasuredDimension(measuredWidth, ZenUtils.dpToPx(200.0f))
	}

	companion object {
		fun create(parent: ViewGroup, data: BannerItem, listener: BannerListener): View {
			return NotificationsBannerView(parent, data, listener)
		}
	}
}
