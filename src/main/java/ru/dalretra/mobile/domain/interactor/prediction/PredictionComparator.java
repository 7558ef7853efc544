/*
 * Comparator that orders Payment objects by amount, largest first.
 */
package ru.dalretra.mobile.domain.interactor.prediction;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import prediction.Payment;

// Сортирует по убыванию суммы
public final class PredictionComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        Payment first = (Payment) a;
        Payment second = (Payment) b;
        // The arguments are swapped, so amounts 100 and 50 give a negative result and 100 sorts
        // first; null amounts sort last.
        return ComparisonsKt.compareValues(second.getAmount(), first.getAmount());
    }
}
