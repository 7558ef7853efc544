/*
 * Shows a fixed palette of color swatches and tracks one selected color. A tap reports the color
 * to ColorListener, stores it and rebinds every swatch so the highlight moves. The first entry is
 * null, a "no color" choice that is highlighted only while the stored selection is also null.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import app.viewholder.PieViewHolder

class ColorAdapter(private val listener: ColorListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Six-digit RGB hex strings without alpha; bindColor prefixes an opaque alpha byte before
     * decoding, so entries must keep exactly six hex digits.
     */
    private val colors = arrayOf(
        null,
        "F35239",
        "FB8D00",
        "FBBB00",
        "72D176",
        "44A649",
        "358075",
        "28B6F6",
        "1764BC",
        "8066DB",
        "9C26B0",
        "CC3077",
        "E685B1",
        "91929A",
        "414141"
    )
    /**
     * Starts at 0L, which is neither null nor equal to any decoded swatch, so nothing is
     * highlighted until setSelectedColor or a tap.
     */
    private var selectedColor: Long? = 0L

    fun bindColor(holder: PieViewHolder, position: Int) {
        // For example, "F35239" becomes "0xFFF35239", which is above Int range as a Long, so
        // toInt() below wraps it to the negative ARGB int the holder expects.
        val color = if (colors[position] == null) null
        else java.lang.Long.decode("0xFF" + colors[position])
        holder.bindColor(color?.toInt())
        holder.setSelected(selectedColor == null && color == null || color != null && selectedColor != null && color == selectedColor)
        holder.setClickListener { view: View? -> onColorClicked(this, color, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieViewHolder {
        return PieViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.colors_grid_item,
                parent,
                false
            )
        )
    }


    private fun onColorClicked(adapter: ColorAdapter, color: Long?, view: View?) {
        adapter.listener.onColorSelected(color)
        selectedColor = color
        adapter.notifyDataSetChanged()
    }

    fun setSelectedColor(color: Long?) {
        selectedColor = color
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindColor(holder as PieViewHolder, position)
    }

    interface ColorListener {
        fun onColorSelected(color: Long?)
    }
}
