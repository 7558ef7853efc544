/*
 * Actions for an edit event; SPLIT is the only constant.
 */
package ru.dalretra.android.presentation.view.edittransaction;

public enum EditTransactionFragment$EditEvent$Action {
    SPLIT
}
