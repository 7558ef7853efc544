package ru.dalretra.mobile.domain.interactor.smartbudget

/**
 * The name the smart budget presenter gives the interactor's interface.
 */
typealias SmartBudgetInteractorInput = SmartBudgetInteractor2
