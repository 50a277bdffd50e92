/*
 * Fills the rxBus field of a SettingCashierFragment from a stored RxBus provider. Either create or
 * the constructor keeps the provider, and each injectMembers call takes one value from it and
 * hands that value to injectRxBus, which writes the field.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingCashierFragment_MembersInjector implements MembersInjector<SettingCashierFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SettingCashierFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingCashierFragment> create(Provider<RxBus> rxBusProvider) {
    return new SettingCashierFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingCashierFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * The method is static, so a caller that already holds an RxBus can set the field without going
   * through a provider.
   */
  public static void injectRxBus(SettingCashierFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
