/*
 * A row view that shows an instrument's title and code and marks itself as picked. Each
 * constructor inflates the same row layout into this view and caches its title, symbol and check
 * views. bind fills the two texts, and every setSelected call recolors both texts and shows or
 * hides the check icon.
 */
package ru.dalretra.android.presentation.view.wizard.currency

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO

class InstrumentCell : ConstraintLayout {

    private val titleView: TextView
    private val symbolView: TextView
    private val checkView: ImageView

    /**
     * Both colors are read from the context once, while the view is built. Reassigning either one
     * changes nothing on screen until the next setSelected call repaints the texts.
     */
    var selectedColor: Int  = ZenUtils.getAccentColor(context)

    var defaultColor: Int = ContextCompat.getColor(context, R.color.black_text_secondary)

    /**
     * The getter reads the TextView back, so it returns the displayed string. That string is empty
     * rather than null when nothing has been set.
     */
    var text: String? = null
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
            field = value
        }

    var symbol: String? = null
        get() = symbolView.text.toString()
        set(value) {
            symbolView.text = value
            field = value
        }

    constructor(context: Context): super(context) {
        // With attachToRoot set to true, the inflater returns this cell itself, so the lookups
        // below search the inflated children.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.list_item_instrument_selectable,this, true)

        titleView = view.findViewById(R.id.tvTitle)
        symbolView = view.findViewById(R.id.tvSymbol)
        checkView = view.findViewById(R.id.ivCheck)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.list_item_instrument_selectable,this, true)

        titleView = view.findViewById(R.id.tvTitle)
        symbolView = view.findViewById(R.id.tvSymbol)
        checkView = view.findViewById(R.id.ivCheck)
    }

    private fun updateColors(selected: Boolean) {
        if (selected) {
            checkView.visibility = View.VISIBLE
            titleView.setTextColor(selectedColor)
            symbolView.setTextColor(selectedColor)
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space, so the row does not shift when the
            // check mark appears or disappears.
            checkView.visibility = View.INVISIBLE
            titleView.setTextColor(defaultColor)
            symbolView.setTextColor(defaultColor)
        }
    }

    fun bind(instrument: InstrumentVO) {
        text = instrument.title
        symbol = instrument.code
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateColors(selected)
    }
}
