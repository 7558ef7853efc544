package ru.dalretra.mobile.domain.service.transactions.moneyobjects;

import java.util.Map;

import kotlin.Pair;
import kotlin.reflect.KClass;

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType;

/**
 * Applies object changes (by the class of changed object) to an item: the change type it makes,
 * or null, paired with the changed item.
 */
public interface KeyPairSource {
    Pair<ChangeType, Object> split(Map<KClass<?>, Object> map);
}
