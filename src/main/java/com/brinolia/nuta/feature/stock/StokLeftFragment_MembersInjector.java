/*
 * Assigns the rxBus field of a StokLeftFragment. Each injectMembers call takes one bus from the
 * provider and passes it through the static injectRxBus.
 */
package com.brinolia.nuta.feature.stock;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StokLeftFragment_MembersInjector implements MembersInjector<StokLeftFragment> {
  private final Provider<RxBus> rxBusProvider;

  public StokLeftFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<StokLeftFragment> create(Provider<RxBus> rxBusProvider) {
    return new StokLeftFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(StokLeftFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(StokLeftFragment instance, RxBus rxBus) {
    // A direct field write with no checks, so the last value written wins.
    instance.rxBus = rxBus;
  }
}
