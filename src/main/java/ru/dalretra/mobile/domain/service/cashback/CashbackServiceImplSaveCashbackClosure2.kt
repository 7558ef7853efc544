/*
 * Writes a cashback as one row of the cashback table through INSERT OR REPLACE. It keeps the id of
 * the company already stored for the account, or makes a random UUID when there is none, so
 * repeated saves for one account reuse the same id.
 */
package ru.dalretra.mobile.domain.service.cashback

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import ru.dalretra.mobile.domain.service.cashback.repository.CashbackData
import unnamed.Cashback
import unnamed.CashbackCategoryData
import unnamed.JsonUtils
import ru.dalretra.mobile.platform.UuidGenerator
import unnamed.bind

internal class CashbackServiceImplSaveCashbackClosure2(
  private val service: CashbackServiceImpl,
  private val cashback: Cashback,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val id = service.repositoryHolder.findCompany(cashback.account.id)?.id ?: UuidGenerator.generate().toString()
    val accountId = cashback.account.id
    val dueDate = cashback.date
    // Each category is turned into its stored form: the amount is saved as rate, and the mode maps
    // one to one.
    val categories = cashback.categories.map { category ->
      CashbackCategoryData(
        category = category.id,
        companies = category.companies,
        rate = category.amount,
        mode = when (category.mode) {
          CategoryMode.INCLUDE -> CashbackData.Mode.INCLUDE
          CategoryMode.EXCLUDE -> CashbackData.Mode.EXCLUDE
        },
      )
    }

    // Both use blocks close the connection and the statement, even when execute throws.
    service.repositoryHolder.databaseProvider.connection().use { connection ->
      connection.prepareStatement("INSERT OR REPLACE INTO cashback (id, account_id, due_date, categories) VALUES (?, ?, ?, ?)")
        .use { s ->
          s.bind(1, id)
          s.bind(2, accountId)
          // The date is stored in whole seconds, and integer division drops the rest, so 90,500
          // becomes 90.
          s.bind(3, dueDate.millis / 1_000)
          // All categories go into one column as a JSON list.
          s.bind(4, JsonUtils.encode(ListSerializer(CashbackCategoryData.serializer()), categories))
          s.execute()
        }
    }
  }
}
