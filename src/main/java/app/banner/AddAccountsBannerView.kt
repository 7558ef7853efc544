/*
 * Shows the add-accounts banner as one carousel page: the constructor inflates its layout into
 * this ConstraintLayout, sets the shared banner background and makes the close button call
 * onDismiss with the item's id, while onMeasure fixes the page height.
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

class AddAccountsBannerView(parent: ViewGroup, data: BannerItem, listener: BannerListener) :
	ConstraintLayout(parent.context) {
	init {
		// With this as root the inflater attaches the layout and returns this view, so rootView
		// and the banner are the same object.
		val rootView =
			LayoutInflater.from(context).inflate(R.layout.list_item_timeline_banner_add_accounts, this)
		rootView.background = ContextCompat.getDrawable(context, R.drawable.background_banner_item)
		rootView.findViewById<View>(R.id.btnClose)
			.setOnClickListener { v -> handleClose(listener, data, v) }
	}

	private fun handleClose(listener: BannerListener, data: BannerItem, v: View) {
		listener.onDismiss(data.id)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Width comes from super, and height becomes 200dp in pixels whatever spec the pager
		// passes.
		setMeasuredDimension(measuredWidth, ZenUtils.dpToPx(200.0f))
	}

	companion object {
		fun create(parent: ViewGroup, data: BannerItem, listener: BannerListener): View {
			return AddAccountsBannerView(parent, data, listener)
		}
	}
}
