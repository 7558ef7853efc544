/*
 * Each createContext call returns a new ManagedObjectContext bound to the same repository; both
 * the class and the method are open.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

open class ManagedObjectContextFactory(private val repository: Repository) {
    open fun createContext() = ManagedObjectContext(repository)
}
