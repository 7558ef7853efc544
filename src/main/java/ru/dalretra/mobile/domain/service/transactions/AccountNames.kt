/*
 * Returns the ids (not names) of the current context user's accounts, leaving out every account
 * whose type is DEBT.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate

/**
 * The predicate limits the fetch to the context user's accounts, and the DEBT filter is applied in
 * memory afterwards.
 */
fun getAccountNames(context: ManagedObjectContext): List<String> =
  context.fetch(
    FetchRequest(
      Account::class,
      AccountPredicate(userId = context.user.id),
      emptySet(),
      emptyList(),
      0,
      0
    )
  ).filter { it.type != Account.Type.DEBT }.map { it.id }
