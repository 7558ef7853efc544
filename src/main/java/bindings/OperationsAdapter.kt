/*
 * Lists transactions in a RecyclerView. Each row shows a bank icon, a category, an account, a
 * signed sum and a date without the year. setOperations replaces the whole list and redraws it,
 * and a tap hands that row's transaction to the listener. The sum is green when positive and uses
 * the primary text color otherwise.
 */
package bindings

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.graphics.AccountIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.maketransfer.TransactionVO
import ru.dalretra.mobile.platform.SignDisplay

class OperationsAdapter(
    private val listener: OperationsAdapter.OnOperationClickListener
) : RecyclerView.Adapter<OperationsAdapter.OperationViewHolder>() {

    private val operations = mutableListOf<TransactionVO>()

    override fun onBindViewHolder(holder: OperationViewHolder, position: Int) {
        // The click handler reads operations[position] at tap time, using the position from this
        // bind. A full rebind after setOperations keeps the two aligned.
        holder.bind(operations[position])
        holder.itemView.setOnClickListener {
            listener.onOperationClick(operations[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OperationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OperationViewHolder(
            inflater.inflate(R.layout.list_item_make_transfer_operation, parent, false)
        )
    }

    fun setOperations(operations: List<TransactionVO>) {
        this.operations.clear()
        this.operations.addAll(operations)
        // Rebinds every row rather than computing a diff.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = operations.size

    class OperationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val bankIcon: ImageView = view.findViewById(R.id.ivBankIcon)
        private val category: TextView = view.findViewById(R.id.tvCategory)
        private val account: TextView = view.findViewById(R.id.tvAccount)
        private val sum: TextView = view.findViewById(R.id.tvSum)
        private val date: TextView = view.findViewById(R.id.tvDate)

        fun bind(item: TransactionVO) {
            bankIcon.setImageDrawable(
                AccountIcons.getAccountIcon(
                    itemView.context,
                    item.accountType,
                    item.companyId
                )
            )
            // A null category shows the "no category" string.
            category.setText(item.category ?: itemView.resources.getString(R.string.tag_noCategory))
            account.setText(item.account)
            val locale = ZenUtils.getPlatformLocale()
            // EXCEPT_ZERO is passed as the sign mode along with the platform locale.
            sum.setText(item.sum.format(sign = SignDisplay.EXCEPT_ZERO, locale = locale))
            // Both branches set a color, so a recycled row never keeps the color of the item it
            // showed before. Zero and negative sums use the primary color.
            if (item.sum.sign > 0) {
                sum.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        ru.dalretra.android.R.color.income_green
                    )
                )
            } else {
                sum.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        ru.dalretra.android.R.color.text_primary
                    )
                )
            }
            // The date comes from timeMillis and is shown without the year.
            date.setText(
                DateUtils.formatDateTime(
                    itemView.context,
                    item.date.timeMillis,
                    DateUtils.FORMAT_NO_YEAR
                )
            )
        }

    }

    interface OnOperationClickListener {
        fun onOperationClick(operation: TransactionVO)
    }

}
