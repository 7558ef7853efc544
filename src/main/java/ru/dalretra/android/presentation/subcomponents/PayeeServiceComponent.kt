/*
 * Builds a payee searcher over a new ManagedObjectContextFactory that wraps the given repository,
 * creating a fresh factory on each call.
 */
package ru.dalretra.android.presentation.subcomponents

import payee.search.PayeeSearcher
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory

class PayeeServiceComponent {

    fun createPayeeService(repository: Repository): PayeeSearcher {
        return PayeeSearcher(ManagedObjectContextFactory(repository), true)
    }
}
