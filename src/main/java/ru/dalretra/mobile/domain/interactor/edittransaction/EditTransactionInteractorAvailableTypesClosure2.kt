/*
 * Builds the list of transaction types offered for editing, in a fixed order, from the templates
 * resolved for the current budget in a fresh ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.entity.MoneyObject

import ru.dalretra.mobile.domain.model.ManagedObjectContext

/**
 * Получить доступные для транзакции типы
 */
internal class EditTransactionInteractorAvailableTypesClosure2(
    private val interactor: EditTransactionInteractor,
) : suspend (CoroutineScope) -> List<MoneyObject.Type> {

    override suspend fun invoke(scope: CoroutineScope): List<MoneyObject.Type> {
        val model = ManagedObjectContext(interactor.modelStore)
        val budget = model.currentEntity()
        val templates = interactor.entityTypes.resolve(model, budget.id)
        return buildList {
            add(MoneyObject.Type.OUTCOME)
            add(MoneyObject.Type.INCOME)
            // TRANSFER is added only with two or more templates, so one or none gives OUTCOME,
            // INCOME, DEBT, while two give all four.
            if (templates.size > 1) {
                add(MoneyObject.Type.TRANSFER)
            }
            add(MoneyObject.Type.DEBT)
        }
    }
}
