/*
 * Budget interactor contract built on RxJava. prepareItems turns a list of month periods into a
 * stream of budget item lists, fetchItems loads nested lists as a Completable, and the save and
 * copy operations work on BudgetVO values.
 */
package ru.dalretra.android.viper.modules.budget;

import java.util.List;

import ru.dalretra.android.viper.domain.budget.BudgetService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import predicate.Predicate;
import ru.dalretra.mobile.domain.period.MonthPeriod;

/**
 * Budget editing operations; save and copy return Single results that callers must handle.
 */
public interface BudgetInteractor3 {
    void cancel();

    boolean hasChanges();

    /**
     * Returns an Observable rather than a Single, so subscribers may receive several lists.
     */
    Observable<List<BudgetService.BudgetVO>> prepareItems(List<MonthPeriod> list);

    void refresh();

    void reset();

    Completable fetchItems(List<List<BudgetService.BudgetVO>> list);

    Single<Predicate> saveBudget(BudgetService.BudgetVO budgetVO);
    Single<List<BudgetService.BudgetVO>> copyBudget(BudgetService.BudgetVO budgetVO, List<BudgetService.BudgetVO> list, int i);
    Single<List<BudgetService.BudgetVO>> copyBudgets(List<BudgetService.BudgetVO> list, List<BudgetService.BudgetVO> list2, BudgetCopyAction budgetCopyAction);
}
