/*
 * Injects an RxBus and a SettingPresenter into a SettingFragment's fields. The two providers are
 * fixed at construction, and injectMembers fetches from each and assigns through the two static
 * helpers. Either helper can also be called alone to set just one field.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<SettingPresenter> settingPresenterProvider;

  public SettingFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<SettingPresenter> settingPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.settingPresenterProvider = settingPresenterProvider;
  }

  public static MembersInjector<SettingFragment> create(Provider<RxBus> rxBusProvider,
      Provider<SettingPresenter> settingPresenterProvider) {
    return new SettingFragment_MembersInjector(rxBusProvider, settingPresenterProvider);
  }

  /**
   * Fields are written one at a time, rxBus first. If the presenter provider throws, the fragment
   * is left with rxBus set and settingPresenter unchanged.
   */
  @Override
  public void injectMembers(SettingFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectSettingPresenter(instance, settingPresenterProvider.get());
  }

  public static void injectRxBus(SettingFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectSettingPresenter(SettingFragment instance,
      SettingPresenter settingPresenter) {
    instance.settingPresenter = settingPresenter;
  }
}
