/*
 * Empty marker interface that declares no members, so any class can implement it.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer;

public interface MakeTransferParams {
}
