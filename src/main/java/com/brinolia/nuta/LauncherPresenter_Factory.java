/*
 * Builds a LauncherPresenter on each get call by fetching a Context and an RxBus from the stored
 * providers and passing them to its constructor.
 */
package com.brinolia.nuta;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LauncherPresenter_Factory implements Factory<LauncherPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public LauncherPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public LauncherPresenter get() {
    // There is no caching here, so every call constructs a new presenter, and any reuse has to
    // come from whatever holds this factory.
    return new LauncherPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<LauncherPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new LauncherPresenter_Factory(contextProvider, rxBusProvider);
  }
}
