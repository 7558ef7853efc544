package app.banner

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Class for implementing horizontal scrolling effect (Parallax).
 */
class ParallaxPageTransformer(private val leftOffset: Int) : ViewPager.PageTransformer {

    /**
     * position is 0 for the centered page and -1 or 1 for its neighbors; with an offset of -16 dp
     * a page at 1 shifts 16 dp left.
     */
    override fun transformPage(page: View, position: Float) {
        page.translationX = position * leftOffset
    }
}
