/*
 * A ConstraintLayout row that inflates its layout into itself and shows an instrument's title and
 * symbol next to a check icon. bindInstrument copies the title and symbol through the text and
 * symbol properties. Overriding setSelected keeps the visuals tied to the view's selected state.
 * Each call shows or hides the check and recolors both labels. The two colors are read only at
 * that moment, so changing defaultColor or selectedColor takes effect on the next setSelected
 * call.
 */
package ru.dalretra.android.presentation.view.wizardcurrency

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
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentItem

class InstrumentCell @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    private val titleView: TextView
    private val symbolView: TextView
    private val checkView: ImageView

    /**
     * Both colors are public, so callers can replace them before selection is applied.
     */
    var defaultColor: Int = ContextCompat.getColor(context, R.color.black_text_secondary)
    var selectedColor: Int = ZenUtils.getAccentColor(context)

    init {
        // attachToRoot is true, so the inflated views become children of this cell and the lookups
        // below search them.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_instrument_selectable, this, true)
        titleView = view.findViewById(R.id.tvTitle)
        symbolView = view.findViewById(R.id.tvSymbol)
        checkView = view.findViewById(R.id.ivCheck)
    }

    /**
     * The getter never returns null. Assigning null makes the TextView show empty text.
     */
    var text: String?
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    var symbol: String?
        get() = symbolView.text.toString()
        set(value) {
            symbolView.text = value
        }

    fun bindInstrument(instrument: InstrumentItem) {
        text = instrument.title
        symbol = instrument.symbol
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applySelection(selected)
    }

    private fun applySelection(selected: Boolean) {
        if (selected) {
            checkView.visibility = View.VISIBLE
            titleView.setTextColor(selectedColor)
            symbolView.setTextColor(selectedColor)
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when selection changes.
            checkView.visibility = View.INVISIBLE
            titleView.setTextColor(defaultColor)
            symbolView.setTextColor(defaultColor)
        }
    }
}
