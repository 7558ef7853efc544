/*
 * Marker interface with no members, usable only as a type tag.
 */
package ru.dalretra.mobile.domain.interactor.linktransaction;

public interface LinkTransactionMarker {}
