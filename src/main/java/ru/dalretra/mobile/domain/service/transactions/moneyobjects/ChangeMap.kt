package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import app.changes.ChangeSet
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * The ids of a change set by model and kind of change; every model in the set gets its INSERT,
 * UPDATE and DELETE entries, empty where nothing of that kind changed.
 */
fun ChangeSet.toChangeMap(): Map<Model, Map<ChangeType, Set<String>>> =
    all.map { it.model }.toSet().associateWith { model ->
        mapOf(
            ChangeType.INSERT to inserted.filter { it.model == model }.map { it.id }.toSet(),
            ChangeType.UPDATE to updated.filter { it.model == model }.map { it.id }.toSet(),
            ChangeType.DELETE to deleted.filter { it.model == model }.map { it.id }.toSet(),
        )
    }
