/*
 * Fills the two injectable fields of a BankAccountDialog, its RxBus and its BankAccountPresenter,
 * from providers held since construction. injectMembers reads each provider and hands the value to
 * a static setter, which writes the field directly. The static setters can also be called on their
 * own with values already obtained.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BankAccountDialog_MembersInjector
    implements MembersInjector<BankAccountDialog> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<BankAccountPresenter> bankAccountPresenterProvider;

  public BankAccountDialog_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<BankAccountPresenter> bankAccountPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.bankAccountPresenterProvider = bankAccountPresenterProvider;
  }

  public static MembersInjector<BankAccountDialog> create(Provider<RxBus> rxBusProvider,
      Provider<BankAccountPresenter> bankAccountPresenterProvider) {
    return new BankAccountDialog_MembersInjector(rxBusProvider, bankAccountPresenterProvider);
  }

  /**
   * The bus is assigned before the presenter. Each provider is read on every call, so injecting
   * two dialogs asks each provider twice.
   */
  @Override
  public void injectMembers(BankAccountDialog instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectBankAccountPresenter(instance, bankAccountPresenterProvider.get());
  }

  public static void injectRxBus(BankAccountDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectBankAccountPresenter(BankAccountDialog instance,
      BankAccountPresenter bankAccountPresenter) {
    instance.bankAccountPresenter = bankAccountPresenter;
  }
}
