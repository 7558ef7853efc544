/*
 * Abstract base that takes a string key at construction, and subclasses define how getKey returns
 * it.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects;

public abstract class MoneyObjectKey {
    private final String key;

    public MoneyObjectKey(String key) {
        this.key = key;
    }

    public abstract String getKey();
}
