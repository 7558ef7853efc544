package ru.dalretra.mobile.domain.interactor.linktransaction

/**
 * The name the presenter gives the link-transaction interactor's interface.
 */
typealias LinkTransactionInteractorInput = LinkTransactionInteractor2
