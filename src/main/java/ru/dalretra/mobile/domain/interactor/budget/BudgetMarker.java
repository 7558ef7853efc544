/*
 * Marker interface with no members; it serves only as a type.
 */
package ru.dalretra.mobile.domain.interactor.budget;

public interface BudgetMarker {}
