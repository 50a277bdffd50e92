/*
 * Fills the presenter and RxBus fields of a ShowNotSyncDialog from two providers. injectMembers
 * delegates to two static setters, presenter first and bus second. Each setter is a direct field
 * write that can also be used on its own. Presenters built by ShowNotSyncPresenter_Factory get an
 * RxBus of their own from that factory's provider.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowNotSyncDialog_MembersInjector
    implements MembersInjector<ShowNotSyncDialog> {
  private final Provider<ShowNotSyncPresenter> showNotSyncPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ShowNotSyncDialog_MembersInjector(
      Provider<ShowNotSyncPresenter> showNotSyncPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.showNotSyncPresenterProvider = showNotSyncPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ShowNotSyncDialog> create(
      Provider<ShowNotSyncPresenter> showNotSyncPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ShowNotSyncDialog_MembersInjector(showNotSyncPresenterProvider, rxBusProvider);
  }

  /**
   * BankAccountDialog_MembersInjector sets the bus first, but this method sets the presenter
   * before the bus. The two writes are independent, so either order leaves the same fields set.
   */
  @Override
  public void injectMembers(ShowNotSyncDialog instance) {
    injectShowNotSyncPresenter(instance, showNotSyncPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectShowNotSyncPresenter(ShowNotSyncDialog instance,
      ShowNotSyncPresenter showNotSyncPresenter) {
    instance.showNotSyncPresenter = showNotSyncPresenter;
  }

  public static void injectRxBus(ShowNotSyncDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
