package ru.dalretra.mobile.presentation.presenter.smartbudget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;

/**
 * Smart budget details; besides display methods it also declares the retry and close handlers.
 */
public interface SmartBudgetDetailsView {
    void showBudget(SmartBudgetVO data, boolean bindings);
    void showPeriod(SmartBudgetPeriod period);
    void showEmptyState();
    void onRetry();
    void onClose();

    // Applies the default value (true) for the second argument of showBudget when its bit is set in the mask
    public static abstract class DefaultImpls {
        /**
         * Mask bit 2 marks bindings as omitted, so it falls back to true; the handler must be null
         * or the call throws.
         */
        public static void showBudget$default(SmartBudgetDetailsView smartBudgetDetailsView, SmartBudgetVO smartBudgetVO, boolean bindings, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showBudget");
            }
            if ((mask & 2) != 0) {
                bindings = true;
            }
            smartBudgetDetailsView.showBudget(smartBudgetVO, bindings);
        }
    }
}
