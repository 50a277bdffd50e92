/*
 * Assigns an RxBus to a SettingTypePaymentFragment. The injector keeps the provider given at
 * creation, and on each injectMembers call it takes one value from it and writes it to the
 * fragment's rxBus field through injectRxBus.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingTypePaymentFragment_MembersInjector implements MembersInjector<SettingTypePaymentFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SettingTypePaymentFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingTypePaymentFragment> create(
      Provider<RxBus> rxBusProvider) {
    return new SettingTypePaymentFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingTypePaymentFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(SettingTypePaymentFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
