package ru.dalretra.android.presentation.view.linktransaction

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.BottomSheetActivity

/**
 * Экран выбора дубля транзакции
 */
class LinkTransactionActivity : BottomSheetActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.linkTransaction_title)
    
    // The extra is required: starting this screen without newIntent fails here on the non-null
    // assertion.
    val reminderMarker = intent.getStringExtra(Companion.REMINDER_MARKER)!!
    showFragment(LinkTransactionView.newInstance(reminderMarker))
  }
  
  companion object {
    private const val REMINDER_MARKER = "reminderMarker"
    
    /**
     * Создает интент для запуска Activity
     *
     * @param context контекст
     * @param reminderMarkerId идентификатор напоминания, для которого выбирается дубль
     * @return интент для запуска Activity
     */
    @JvmStatic
    fun newIntent(context: Context, reminderMarkerId: String): Intent {
      val intent = Intent(context, LinkTransactionActivity::class.java)
      // The key must match the one read in onCreate.
      intent.putExtra(REMINDER_MARKER, reminderMarkerId)
      return intent
    }
  }
}
