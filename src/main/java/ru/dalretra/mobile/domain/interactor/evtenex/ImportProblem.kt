/*
 * Closed set of problem cases, each a data class carrying the sender, text or account identifiers
 * that describe it, so when-expressions over it can be exhaustive.
 */
package ru.dalretra.mobile.domain.interactor.evtenex

sealed class ImportProblem {
    data class UnknownAccount(
            val companyId: String,
            val syncId: Set<String>
    ) : ImportProblem()

    data class UnknownFormat(
            val sender: String,
            val text: String
    ) : ImportProblem()

    data class UnknownSender(
            val sender: String
    ) : ImportProblem()

    data class DisabledAccount(
            val id: String?
    ) : ImportProblem()
}
