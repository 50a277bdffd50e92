/*
 * Creates SettingPresenter instances by pulling a Context and an RxBus from stored providers on
 * each get call and passing them, in that order, to the presenter constructor. The static create
 * method only wraps the constructor.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingPresenter_Factory implements Factory<SettingPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public SettingPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  /**
   * Returns a new presenter on every call.
   */
  @Override
  public SettingPresenter get() {
    return new SettingPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<SettingPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new SettingPresenter_Factory(contextProvider, rxBusProvider);
  }
}
