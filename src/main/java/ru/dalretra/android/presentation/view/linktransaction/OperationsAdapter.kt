/*
 * Renders a list of TimelineTransaction items, all in one row layout, and reports row clicks to an
 * OperationListener. setOperations replaces the whole backing list and refreshes every row. Each
 * OperationViewHolder looks up its colours and child views once when it is created. bind picks a
 * fill method by the item's runtime class, and these methods share helpers that fill the icon,
 * category, account, payee, sum and date views. Every icon helper draws either the item's own icon
 * on a neutral background or, when the item's isReviewed flag is set, a link icon on a red
 * background.
 */
package ru.dalretra.android.presentation.view.linktransaction

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import amount.Amount
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TagItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.SignDisplay

/**
 * Адаптер для [RecyclerView], отображающий список транзакций.
 *
 * @property listener слушатель нажатия на элемент
 */
class OperationsAdapter(private val listener: OperationListener) :
  RecyclerView.Adapter<OperationsAdapter.OperationViewHolder>() {

  /**
   * The adapter's own list, changed only through setOperations.
   */
  private val operations = mutableListOf<TimelineTransaction>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder =
    LayoutInflater.from(parent.context).inflate(
      R.layout.list_item_link_transaction_operation,
      parent,
      false
    ).run { OperationViewHolder(this) }

  override fun getItemCount(): Int = operations.size

  override fun onBindViewHolder(holder: OperationViewHolder, position: Int) {
    holder.bind(operations[position])
    // The click reads the item at the position captured when the row was bound, so it relies on
    // the rebind that follows each setOperations.
    holder.itemView.setOnClickListener {
      listener.onOperationClick(operations[position])
    }
  }
  
  /**
   * Copies the elements into the internal list, so later structural changes to the caller's list
   * are not seen; an empty value leaves the adapter empty.
   */
  fun setOperations(value: List<TimelineTransaction>) {
    operations.clear() 
    operations += value
    notifyDataSetChanged()
  }
  
  interface OperationListener {
    fun onOperationClick(operation: TimelineTransaction)
  }

  /**
   * View holder для строки с транзакцией.
   *
   * @param itemView View строки с транзакцией
   */
  class OperationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Colours are resolved once per holder from the row view's context and are reused on every
     * bind.
     */
    private val backgroundColor =
      ContextCompat.getColor(itemView.context, R.color.background_elements)
    private val brandRedColor = ContextCompat.getColor(itemView.context, R.color.brand_red)
    private val secondaryIconColor =
      ContextCompat.getColor(itemView.context, R.color.icon_secondary)
    private val primaryIconColor = ContextCompat.getColor(itemView.context, R.color.icon_primary)
    private val whiteColor = ContextCompat.getColor(itemView.context, android.R.color.white)
    private val tagIcon: ImageView = itemView.findViewById(R.id.ivTagIcon)
    private val categoryView: TextView = itemView.findViewById(R.id.tvCategory)
    private val accountView: TextView = itemView.findViewById(R.id.tvAccount)
    private val payeeView: TextView = itemView.findViewById(R.id.tvPayee)
    private val sumView: TextView = itemView.findViewById(R.id.tvSum)
    private val dateView: TextView = itemView.findViewById(R.id.tvDate)
    
    /**
     * Заполняет строку данными транзакции.
     *
     * @param item транзакция
     */
    fun bind(item: TimelineTransaction) {
      // The branches are checked in order and the first match wins. An item that matches none of
      // them gets no update, so a recycled row keeps the contents of its previous item.
      when (item) {
        is TimelinePlannedTransactionItem -> bindTransactionOperation(item)
        is OperationMoneyObjects -> bindDebtOperation(item)
        is TimelinePlannedTransferItem -> bindTransferOperation(item)
        is TransactionTransferItem -> bindTransferDebtOperation(item)
        is TimelinePlannedDebtItem -> bindGroupOperation(item)
        is TimelineDebtItem -> bindSimpleOperation(item)
      }
    }

    /**
     * Заполняет строку данными транзакции.
     *
     * @param item транзакция
     */
    fun bindSimpleOperation(item: TimelineDebtItem) {
      val context = itemView.context

      // Debt rows take their icon from the debt type, and the category field shows the payee with
      // each whitespace character turned into a non-breaking space, so a multi-word name does not
      // break across lines at its spaces.
      bindIcon(item.debtType, item.isReviewed)
      categoryView.text = item
        .payee.toString()
        .replace("\\s".toRegex(), "\u00A0")
      accountView.text = item.account.toString()
      // Passing null clears the payee text and icon left over from a recycled row.
      bindPayee(context, payee = null)
      bindSum(item.sum)
      bindDate(item.date)
    }

    /**
     * Заполняет строку данными транзакции.
     *
     * @param item транзакция
     */
    fun bindGroupOperation(item: TimelinePlannedDebtItem) {
      val context = itemView.context

      // Filled in exactly the same way as bindSimpleOperation.
      bindIcon(item.debtType, item.isReviewed)
      categoryView.text = item
        .payee.toString()
        .replace("\\s".toRegex(), "\u00A0")
      accountView.text = item.account.toString()
      bindPayee(context, payee = null)
      bindSum(item.sum)
      bindDate(item.date)
    }

    /**
     * Заполняет строку данными транзакции.
     *
     * @param item транзакция
     */
    fun bindTransactionOperation(item: TimelinePlannedTransactionItem) {
      val context = itemView.context
      // The tags fill both the icon and the category text.
      bindTags(context, item.tags, item.isReviewed)
      accountView.text = item.account.toString()
      bindPayee(context, item.payee)
      bindSum(item.sum)
      bindDate(item.date)
    }

    /**
     * Заполняет строку данными перевода.
     *
     * @param item перевод
     */
    fun bindTransferOperation(item: TimelinePlannedTransferItem) {
      val context = itemView.context

      // In transfer rows the category field names the source account and the account field shows
      // the destination account.
      showTransferIcon(item.isReviewed)
      categoryView.text = context.getString(
        R.string.transaction_transferFrom,
        item.outcomeAccount.toString()
      )
      accountView.text = item.incomeAccount.toString()
      bindPayee(context, payee = null)
      // The income amount is shown with SignDisplay.NEVER in the primary text colour, while
      // bindSum uses EXCEPT_ZERO and turns positive sums green.
      sumView.text = item.income.format(signDisplay = SignDisplay.NEVER, locale = ZenUtils.getPlatformLocale())
      sumView.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
      bindDate(item.date)
    }
    
    /**
     * Заполняет строку данными транзакции.
     *
     * @param item транзакция
     */
    fun bindDebtOperation(item: OperationMoneyObjects) {
      val context = itemView.context

      // Passing false tints the category icon with the primary icon colour instead of the default
      // secondary one.
      bindTags(context, item.tags, item.isReviewed, false)
      accountView.text = item.account.toString()
      bindPayee(context, item.payee)
      bindSum(item.sum)
      bindDate(item.date)
    }


    /**
     * Заполняет строку данными перевода.
     *
     * @param item перевод
     */
    fun bindTransferDebtOperation(item: TransactionTransferItem) {
      val context = itemView.context

      showTransferIcon(item.isReviewed)
      categoryView.text = context.getString(
        R.string.transaction_transferFrom,
        item.outcomeAccount.toString()
      )
      accountView.text = item.incomeAccount.toString()
      bindPayee(context, payee = null)
      sumView.text = item.income.format(signDisplay = SignDisplay.NEVER, locale = ZenUtils.getPlatformLocale())
      sumView.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
      bindDate(item.date)
    }

    /**
     * Заполняет поле с датой транзакции.
     *
     * @param date дата транзакции
     */
    private fun bindDate(date: PlatformDate) {
      // Shows an abbreviated month with the day and no year.
      dateView.text = DateUtils.formatDateTime(
        itemView.context,
        date.timeMillis,
        DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_NO_YEAR
      )
    }

    /**
     * Заполняет поле с категорией.
     *
     * @param tags категории транзакции
     * @param isLinked признак наличия дубля
     */
    private fun bindTags(
      context: Context, tags: List<TagItem>?, isLinked: Boolean, secondaryColor: Boolean? = true
    ) {
      // Only an explicit true selects the secondary colour; both false and null give the primary
      // one.
      val tintColor = if(secondaryColor == true) secondaryIconColor else primaryIconColor
      // A reviewed item shows the link icon in place of its category icon, but the category text
      // below is still filled.
      if (isLinked) showLinkIcon()
      else {
        tagIcon.setImageDrawable(
          tags
            ?.firstOrNull()
            .run {
              // When tags are null or empty, CategoryIcons receives null for both the parent name
              // and the name.
              CategoryIcons.categoryIcon(
                context,
                this?.parentName,
                this?.name,
                ZenUtils.dpToPx(24f),
                tintColor
              )
            }
        )
        tagIcon.setColorFilter(tintColor)
        tagIcon.backgroundTintList = ColorStateList.valueOf(backgroundColor)
      }
      // Titles are joined with the default ", " separator. Null tags give the no-category string,
      // while an empty list gives an empty string.
      val tag = tags
        ?.joinToString {
          it.title
        } ?: ZenUtils.getString2(R.string.tag_noCategory)
      categoryView.text = tag
    }

    /**
     * Заполняет поле с контрагентом.
     *
     * @param payee контрагент
     */
    private fun bindPayee(context: Context, payee: Payee?) {
      // The payee icon appears only when there is a payee, and null removes the start drawable
      // from the view.
      val icon =
        if (payee != null) VectorDrawableCompat
          .create(context.resources, R.drawable.ic_payee, context.theme)
        else null

      payeeView.text = payee
        ?.toString()
        ?.let {
          "\\s".toRegex().replace(it, "\u00A0")
        }
      payeeView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
      // Вручную задаем отступ между иконкой и текстом.
      payeeView.compoundDrawablePadding =
        ZenUtils.dpToPx(4f)
    }

    /**
     * Заполнет поле с иконкой
     * @param type тип транзакции
     * @param isLinked признак наличия дубля
     */
    private fun bindIcon(type: DebtType, isLinked: Boolean) {
      if (isLinked) showLinkIcon()
      else {
        tagIcon.setImageResource(
          if (type == DebtType.DEBT) R.drawable.income_timeline
          else R.drawable.outcome_timeline
        )
        tagIcon.setColorFilter(secondaryIconColor)
        tagIcon.backgroundTintList = ColorStateList.valueOf(backgroundColor)
      }
    }

    /**
     * Заполняет поле c суммой.
     *
     * @param sum сумма
     */
    private fun bindSum(sum: Amount<*>) {
      sumView.text = sum.format(signDisplay = SignDisplay.EXCEPT_ZERO, locale = ZenUtils.getPlatformLocale())
      // Positive sums are green, and zero or negative sums use the primary text colour. Both
      // branches set the colour, so a recycled row never keeps the colour of its previous item.
      if (sum.sign > 0) {
        sumView.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
      } else {
        sumView.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
      }
    }

    /** Отображает иконку перевода. */
    private fun showTransferIcon(isLinked: Boolean) {
      if (isLinked) showLinkIcon()
      else {
        tagIcon.setImageResource(R.drawable.ic_transfer2)
        tagIcon.setColorFilter(secondaryIconColor)
        tagIcon.backgroundTintList = ColorStateList.valueOf(backgroundColor)
      }
    }

    /**
     * Used by every icon helper when the reviewed flag is set: a white link icon on a brand-red
     * background.
     */
    private fun showLinkIcon() {
      tagIcon.setImageResource(R.drawable.ic_link)
      tagIcon.setColorFilter(whiteColor)
      tagIcon.backgroundTintList = ColorStateList.valueOf(brandRedColor)
    }
  }
}
