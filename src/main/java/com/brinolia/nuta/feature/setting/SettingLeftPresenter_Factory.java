/*
 * Constructs SettingLeftPresenter instances from a Context provider and an RxBus provider. Each
 * get call fetches one value from each and passes them by position to the presenter constructor,
 * and create is a static shorthand for the constructor.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingLeftPresenter_Factory implements Factory<SettingLeftPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public SettingLeftPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  /**
   * Nothing is cached, so two calls to get build two presenters.
   */
  @Override
  public SettingLeftPresenter get() {
    return new SettingLeftPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<SettingLeftPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new SettingLeftPresenter_Factory(contextProvider, rxBusProvider);
  }
}
