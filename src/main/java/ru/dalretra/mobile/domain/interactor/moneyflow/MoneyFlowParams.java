/*
 * Empty marker interface for money-flow parameter types, with no members.
 */
package ru.dalretra.mobile.domain.interactor.moneyflow;

public interface MoneyFlowParams {
}
