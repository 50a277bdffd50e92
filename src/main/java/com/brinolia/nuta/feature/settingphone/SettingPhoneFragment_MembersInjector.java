/*
 * Gives a SettingPhoneFragment its rxBus. injectMembers fetches one bus from the provider per call
 * and stores it through the static injectRxBus, which writes the field directly.
 */
package com.brinolia.nuta.feature.settingphone;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingPhoneFragment_MembersInjector implements MembersInjector<SettingPhoneFragment> {
  private final Provider<RxBus> rxBusProvider;

  public SettingPhoneFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingPhoneFragment> create(Provider<RxBus> rxBusProvider) {
    return new SettingPhoneFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SettingPhoneFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(SettingPhoneFragment instance, RxBus rxBus) {
    // A repeated call replaces the stored bus.
    instance.rxBus = rxBus;
  }
}
