/*
 * Single-method factory that builds an AccountsListBuilder from a map and an Instrument2.Data
 * value.
 */
package ru.dalretra.mobile.domain.interactor.accounts;

import java.util.Map;

import app.budget.Instrument2;

public interface AccountGroupFactory {

    AccountsListBuilder createGroup(Map map, Instrument2.Data stub);
}
