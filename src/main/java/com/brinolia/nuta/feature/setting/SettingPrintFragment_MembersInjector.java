/*
 * Assigns an RxBus to a SettingPrintFragment. The injector keeps the provider given to create or
 * the constructor, and each injectMembers call fetches one value and writes it into the fragment's
 * rxBus field through injectRxBus.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingPrintFragment_MembersInjector implements MembersInjector<SettingPrintFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SettingPrintFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingPrintFragment> create(Provider<RxBus> rxBusProvider) {
    return new SettingPrintFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingPrintFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(SettingPrintFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
