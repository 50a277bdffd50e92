/*
 * Sets the rxBus field on the AdapterModule nested in SettingModuleFragment, not on the fragment
 * itself. The injector holds one RxBus provider, and on each injectMembers call it takes a value
 * from it and assigns it through injectRxBus.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingModuleFragment_AdapterModule_MembersInjector implements MembersInjector<SettingModuleFragment.AdapterModule> {
  private final Provider<RxBus> rxBusProvider;

  public SettingModuleFragment_AdapterModule_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingModuleFragment.AdapterModule> create(
      Provider<RxBus> rxBusProvider) {
    return new SettingModuleFragment_AdapterModule_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingModuleFragment.AdapterModule instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * This writes the nested type's field directly, so that field must stay reachable from this
   * package.
   */
  public static void injectRxBus(SettingModuleFragment.AdapterModule instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
