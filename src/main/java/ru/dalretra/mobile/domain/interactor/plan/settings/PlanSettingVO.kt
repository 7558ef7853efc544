package ru.dalretra.mobile.domain.interactor.plan.settings

import ru.dalretra.mobile.domain.service.plan.PlanSetting

/**
 * included means the group counts in the plan report. For OPENING_BALANCE it is stored the
 * opposite way from the other types.
 */
data class PlanSettingVO(
    val id: Id,
    val caption: String,
    val included: Boolean,
) {

    /**
     * Two ids with the same type and isIncome are equal, which lets the interactor use them as map
     * keys.
     */
    data class Id(
        /**
         * Type of group of categories to exclude/include from plan report.
         */
        val type: Type,
        /**
         * Define which plan type - income or outcome. Applicable only for transfers.
         */
        val isIncome: Boolean,
    ) {

        companion object

        /**
         * Income ids map to FROM settings and outcome ids to TO settings. OPENING_BALANCE ignores
         * isIncome, so both of its ids give INCLUDE_OPENING_BALANCE.
         */
        fun toPlanSetting(): PlanSetting {
            return if (isIncome) {
                when (type) {
                    Type.OPENING_BALANCE -> PlanSetting.INCLUDE_OPENING_BALANCE
                    Type.SAVING_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_FROM_SAVINGS
                    Type.LOAN_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_FROM_LOANS
                    Type.DEBTS -> PlanSetting.EXCLUDE_TRANSFER_FROM_DEBTS
                    Type.OTHER_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_FROM_OTHER_ACCOUNTS
                }
            } else {
                when (type) {
                    Type.OPENING_BALANCE -> PlanSetting.INCLUDE_OPENING_BALANCE
                    Type.SAVING_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_TO_SAVINGS
                    Type.LOAN_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_TO_LOANS
                    Type.DEBTS -> PlanSetting.EXCLUDE_TRANSFER_TO_DEBTS
                    Type.OTHER_TRANSFERS -> PlanSetting.EXCLUDE_TRANSFER_TO_OTHER_ACCOUNTS
                }
            }
        }
    }

    enum class Type {

        /**
         * Type for opening balances.
         * It has one corresponding setting.
         */
        OPENING_BALANCE,

        /**
         * Transfers to/from savings.
         */
        SAVING_TRANSFERS,

        /**
         * Transfers to/from loans.
         */
        LOAN_TRANSFERS,

        /**
         * Transfers to/from debts.
         */
        DEBTS,

        /**
         * Transfers to/from accounts which is not [SAVING_TRANSFERS], [LOAN_TRANSFERS] and [DEBTS].
         */
        OTHER_TRANSFERS,
    }
}
