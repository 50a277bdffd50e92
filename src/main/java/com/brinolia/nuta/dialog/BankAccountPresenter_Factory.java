/*
 * Produces BankAccountPresenter objects from a Context and an RxBus, both read from providers only
 * when get runs.
 */
package com.brinolia.nuta.dialog;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BankAccountPresenter_Factory implements Factory<BankAccountPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public BankAccountPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  /**
   * Every call constructs a new presenter. Whether the context and bus are shared between
   * presenters depends on how their providers are bound.
   */
  @Override
  public BankAccountPresenter get() {
    return new BankAccountPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<BankAccountPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new BankAccountPresenter_Factory(contextProvider, rxBusProvider);
  }
}
