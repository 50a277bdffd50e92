/*
 * Creates an AddAreaPresenter each time get() is called, feeding it a Context and an RxBus taken
 * fresh from the two providers supplied at construction or through create.
 */
package com.brinolia.nuta.feature.table;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddAreaPresenter_Factory implements Factory<AddAreaPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public AddAreaPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public AddAreaPresenter get() {
    // Context goes first because the constructor takes it before the RxBus; the two types differ,
    // so swapping the providers would not compile.
    return new AddAreaPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<AddAreaPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new AddAreaPresenter_Factory(contextProvider, rxBusProvider);
  }
}
