/*
 * Injects a SettingLeftPresenter and an RxBus into a SettingLeftFragment. The injector stores both
 * providers, and injectMembers draws one value from each, presenter first. The values are assigned
 * through static helpers that write the fragment's package-visible fields directly.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingLeftFragment_MembersInjector implements MembersInjector<SettingLeftFragment> {
  private final Provider<SettingLeftPresenter> settingLeftPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public SettingLeftFragment_MembersInjector(
      Provider<SettingLeftPresenter> settingLeftPresenterProvider, Provider<RxBus> rxBusProvider) {
    this.settingLeftPresenterProvider = settingLeftPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SettingLeftFragment> create(
      Provider<SettingLeftPresenter> settingLeftPresenterProvider, Provider<RxBus> rxBusProvider) {
    return new SettingLeftFragment_MembersInjector(settingLeftPresenterProvider, rxBusProvider);
  }

  /**
   * The order here follows the constructor's parameter order: the presenter is fetched and set
   * before the bus. A throw from the bus provider therefore leaves only the presenter assigned.
   */
  @Override
  public void injectMembers(SettingLeftFragment instance) {
    injectSettingLeftPresenter(instance, settingLeftPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectSettingLeftPresenter(SettingLeftFragment instance,
      SettingLeftPresenter settingLeftPresenter) {
    instance.settingLeftPresenter = settingLeftPresenter;
  }

  public static void injectRxBus(SettingLeftFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
