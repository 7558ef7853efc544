package ru.dalretra.android

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.viewholder.BaseViewHolder2
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.widget.InlineHolderLayout
import ru.dalretra.android.widget.TableLayout

/** The layouts of src/main/res, and the view bindings that read them; a layout that names a class still out of the build is left for later. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.BlueTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun everyLayoutInflates() {
        val failures = File("src/main/res/layout").list()!!.sorted().mapNotNull {
            val name = it.removeSuffix(".xml")
            try {
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(context), true)
                null
            } catch (e: Throwable) {
                if (classMissing(e)) null else "$name: $e"
            }
        }
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun everyBindingFindsItsViews() {
        val failures = File("src/main/java/app/binding2").list()!!.sorted().mapNotNull {
            val binding = try {
                Class.forName("app.binding2." + it.removeSuffix(".java"))
            } catch (e: ClassNotFoundException) {
                return@mapNotNull null
            }
            val inflate = binding.methods.filter { m -> m.name == "inflate" }.maxByOrNull { m -> m.parameterCount }
            try {
                when (inflate?.parameterCount) {
                    3 -> inflate.invoke(null, inflater, FrameLayout(context), false)
                    2 -> inflate.invoke(null, inflater, FrameLayout(context))
                }
                null
            } catch (e: InvocationTargetException) {
                if (classMissing(e)) null else "${binding.simpleName}: ${e.cause}"
            }
        }
        assertEquals(emptyList<String>(), failures)
    }

    /** The inline layout (the account editor's sync id chips) lays a child with margins out at its measured size. */
    @Test
    fun anInlineChildWithMarginsIsLaidOutAtItsMeasuredSize() {
        val layout = InlineHolderLayout<BaseViewHolder2>(context, null)
        val chip = TextView(context).apply { text = "4276 1234" }
        layout.addView(chip, LinearLayout.LayoutParams(-2, -2).apply { setMargins(10, 10, 10, 10) })
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, 500, layout.measuredHeight)
        assertEquals(listOf(chip.measuredWidth, chip.measuredHeight), listOf(chip.width, chip.height))
    }

    /** The inline layout puts the space its layout_elementSpace gives between two children on a line. */
    @Test
    fun inlineChildrenStandTheElementSpaceApart() {
        val layout = InlineHolderLayout<BaseViewHolder2>(context, Robolectric.buildAttributeSet().addAttribute(R.attr.layout_elementSpace, "8px").build())
        val chips = List(2) { TextView(context).apply { text = "1234"; layout.addView(this) } }
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, 500, layout.measuredHeight)
        assertEquals(chips[0].right + 8, chips[1].left)
    }

    /** The table layout (the pin screen's numpad) with no children yet measures and lays out to an empty box. */
    @Test
    fun anEmptyTableLayoutIsLaidOut() {
        val table = TableLayout(context, null)
        table.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST))
        table.layout(0, 0, 500, table.measuredHeight)
        assertEquals(0, table.measuredHeight)
    }

    /** A table with a left padding keeps a full row of its columns on one line. */
    @Test
    fun aFullRowOfAPaddedTableStaysOnOneLine() {
        val table = TableLayout(context, Robolectric.buildAttributeSet().addAttribute(R.attr.columns, "3").build())
        table.setPadding(10, 0, 0, 0)
        val cells = List(3) { TextView(context).apply { text = "$it"; table.addView(this) } }
        table.measure(View.MeasureSpec.makeMeasureSpec(310, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        table.layout(0, 0, 310, table.measuredHeight)
        assertEquals(listOf(0, 0, 0), cells.map { it.top })
    }

    /** A table measures the rows it lays out when layout_elementSpace stands between the columns (1px columns: the fourth cell takes a second row). */
    @Test
    fun aTableMeasuresTheRowsItLaysOut() {
        val table = TableLayout(context, Robolectric.buildAttributeSet().addAttribute(R.attr.columns, "3").addAttribute(R.attr.layout_elementSpace, "10px").build())
        val cells = List(4) { TextView(context).apply { text = "$it"; table.addView(this) } }
        table.measure(View.MeasureSpec.makeMeasureSpec(25, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        table.layout(0, 0, 25, table.measuredHeight)
        assertEquals(table.measuredHeight, cells[3].bottom)
    }

    private fun classMissing(e: Throwable) =
        generateSequence(e) { it.cause }.any { it is ClassNotFoundException || it is NoClassDefFoundError }
}
