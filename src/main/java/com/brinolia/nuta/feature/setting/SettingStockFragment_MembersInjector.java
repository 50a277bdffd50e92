/*
 * Injects an RxBus into a SettingStockFragment. The provider passed to create or the constructor
 * is held, and each injectMembers call fetches one value and sets the fragment's rxBus field
 * through the static injectRxBus.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingStockFragment_MembersInjector implements MembersInjector<SettingStockFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SettingStockFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingStockFragment> create(Provider<RxBus> rxBusProvider) {
    return new SettingStockFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingStockFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(SettingStockFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
