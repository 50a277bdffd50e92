/*
 * Produces SupplierPresenter instances by reading a Context, a DBAdapter and an InterfaceWS from
 * three stored providers and passing them to the constructor. create is a static shortcut to the
 * constructor, and nothing is cached, so each get() repeats the three provider calls and builds a
 * fresh presenter.
 */
package com.brinolia.nuta.feature.supplier;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupplierPresenter_Factory implements Factory<SupplierPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public SupplierPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public SupplierPresenter get() {
    // The argument order matches the SupplierPresenter constructor: context, database adapter,
    // then web service interface.
    return new SupplierPresenter(contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  public static Factory<SupplierPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider) {
    return new SupplierPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}
