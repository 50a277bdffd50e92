/*
 * Builds a CloseOutletPresenter from a context, a database adapter and a web-service interface,
 * each taken from its own provider. Because the factory is itself a provider, it can be passed
 * wherever a Provider of the presenter is expected, such as to the close-outlet injectors.
 */
package com.brinolia.nuta.feature.closeoutlet;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloseOutletPresenter_Factory implements Factory<CloseOutletPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public CloseOutletPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public CloseOutletPresenter get() {
    return new CloseOutletPresenter(
        contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  public static Factory<CloseOutletPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    return new CloseOutletPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}
