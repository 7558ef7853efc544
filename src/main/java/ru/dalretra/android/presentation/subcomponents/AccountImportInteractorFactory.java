/*
 * Supplies an AccountImportView by calling AccountImportComponent.createInteractor with no other
 * inputs. get() delegates to the static newInstance, which throws NullPointerException if the
 * component returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView;

public final class AccountImportInteractorFactory implements PresenterProvider<AccountImportView> {
  private final AccountImportComponent component;

  public AccountImportInteractorFactory(AccountImportComponent component) {
    this.component = component;
  }

  public static AccountImportInteractorFactory create(AccountImportComponent component) {
    return new AccountImportInteractorFactory(component);
  }

  /**
   * Every call asks the component again, because this class keeps no cached result; any reuse is
   * up to createInteractor.
   */
  public static AccountImportView newInstance(AccountImportComponent component) {
    return checkNotNull(component.createInteractor());
  }

  @Override
  public AccountImportView get() {
    return newInstance(component);
  }
}
