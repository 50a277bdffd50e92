/*
 * Sets the stokPresenter and rxBus fields of a StokFragment. injectMembers fetches and stores the
 * presenter, then fetches and stores the bus. Each value goes through a static setter that callers
 * may also use on its own.
 */
package com.brinolia.nuta.feature.stock;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StokFragment_MembersInjector implements MembersInjector<StokFragment> {
  private final Provider<StokPresenter> stokPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public StokFragment_MembersInjector(Provider<StokPresenter> stokPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.stokPresenterProvider = stokPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<StokFragment> create(Provider<StokPresenter> stokPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new StokFragment_MembersInjector(stokPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(StokFragment instance) {
    // The presenter comes first, so if the bus provider then throws, the presenter is already
    // assigned and the bus is not.
    injectStokPresenter(instance, stokPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectStokPresenter(StokFragment instance, StokPresenter stokPresenter) {
    instance.stokPresenter = stokPresenter;
  }

  public static void injectRxBus(StokFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
