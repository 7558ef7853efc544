package ru.dalretra.mobile.domain.service.transactions.moneyobjects;

import java.util.Map;

import kotlin.Pair;

/**
 * Splits a map into a pair of parts; the map is given raw.
 */
public interface KeyPairSource {
    Pair split(Map map);
}
