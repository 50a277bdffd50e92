/*
 * Produces InputCustomerPresenter instances from a context, a database adapter and a web-service
 * interface, each from its own provider stored at construction. Unlike the customer presenter
 * factory, it passes no event bus.
 */
package com.brinolia.nuta.feature.customer;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputCustomerPresenter_Factory implements Factory<InputCustomerPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public InputCustomerPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public InputCustomerPresenter get() {
    return new InputCustomerPresenter(
        contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  /**
   * Does the same as calling the constructor but returns the result typed as a Factory, for
   * callers that need only that interface.
   */
  public static Factory<InputCustomerPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    return new InputCustomerPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}
