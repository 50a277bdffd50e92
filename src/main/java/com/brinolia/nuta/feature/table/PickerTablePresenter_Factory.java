/*
 * Creates a PickerTablePresenter on each get() call, passing a Context, an RxBus and an
 * InterfaceVisitNutapos, each pulled from its provider right then. The static create method only
 * wraps the constructor and returns the result typed as Factory<PickerTablePresenter>.
 */
package com.brinolia.nuta.feature.table;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceVisitNutapos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PickerTablePresenter_Factory implements Factory<PickerTablePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceVisitNutapos> apiProvider;

  public PickerTablePresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceVisitNutapos> apiProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PickerTablePresenter get() {
    // Java evaluates the arguments left to right, so if apiProvider fails, the context and RxBus
    // have already been fetched.
    return new PickerTablePresenter(contextProvider.get(), rxBusProvider.get(), apiProvider.get());
  }

  public static Factory<PickerTablePresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceVisitNutapos> apiProvider) {
    return new PickerTablePresenter_Factory(contextProvider, rxBusProvider, apiProvider);
  }
}
