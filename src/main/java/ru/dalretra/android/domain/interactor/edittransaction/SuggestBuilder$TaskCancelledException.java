/*
 * Checked exception that has only a no-argument constructor and adds no state.
 */
package ru.dalretra.android.domain.interactor.edittransaction;

class SuggestBuilder$TaskCancelledException extends Exception {
    public SuggestBuilder$TaskCancelledException() {
    }
}
