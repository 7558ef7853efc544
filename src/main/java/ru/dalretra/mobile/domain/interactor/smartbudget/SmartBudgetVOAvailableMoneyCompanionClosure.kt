/*
 * Builds the kotlinx.serialization serializer for the sealed SmartBudgetVO.AvailableMoney type,
 * covering its Balance and BudgetLimit subclasses. The companion instance exposes this builder as
 * a function value.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

internal class SmartBudgetVOAvailableMoneyCompanionClosure : () -> KSerializer<*> {
  /**
   * Subclasses and their serializers are paired by position, so both arrays must list the same
   * types in the same order.
   */
  override fun invoke(): KSerializer<*> =
    SealedClassSerializer(
      serialName = "ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO.AvailableMoney",
      baseClass = SmartBudgetVO.AvailableMoney::class,
      subclasses = arrayOf(
        SmartBudgetVO.AvailableMoney.Balance::class,
        SmartBudgetVO.AvailableMoney.BudgetLimit::class
      ),
      subclassSerializers = arrayOf(
        SmartBudgetVO.AvailableMoney.Balance.serializer(),
        SmartBudgetVO.AvailableMoney.BudgetLimit.serializer()
      )
    )

  companion object {
    val instance = SmartBudgetVOAvailableMoneyCompanionClosure()
  }
}
