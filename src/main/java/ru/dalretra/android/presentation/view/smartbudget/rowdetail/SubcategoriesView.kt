/*
 * A vertical panel that shows a total and a list of budgeted subcategory rows. The constructor
 * inflates the layout into this view and gives the list a linear layout manager. Each bind call
 * sets the total text and installs a fresh adapter, whose item clicks are forwarded to the
 * caller's RowClickListener.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.SubcategoriesRowDetailBinding
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowSubcategoriesVO

class SubcategoriesView constructor(
  context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  /**
   * Inflated with this view as parent, so the layout's children become children of this
   * LinearLayout.
   */
  private val binding = SubcategoriesRowDetailBinding.inflate(LayoutInflater.from(this.context), this)

  init {
    this.orientation = VERTICAL
    binding.subcategories.layoutManager = LinearLayoutManager(this.context)
  }

  interface RowClickListener {
    fun onRowClick(row: SmartBudgetVO.BudgetedRow)
  }

  fun bind(vo: RowSubcategoriesVO, animate: Boolean, listener: RowClickListener,
           mode: Int) {
    with(binding) {
      title.sumText = vo.total.format()
      // A new adapter replaces the old one on every bind, so the previous click wiring is
      // discarded with it.
      subcategories.adapter =
        BudgetSubcategoryAdapter(
          dataset = vo.subcategories.filterIsInstance<SmartBudgetVO.BudgetedRow>(), mode = mode,
          animate = animate
        )
        .also { adapter ->
            adapter.setOnItemClickListener { row ->
            listener.onRowClick(row)
          }
        }
    }
  }

}
