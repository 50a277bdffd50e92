/*
 * Creates RegisterCloudPresenter instances from five dependencies: a Context, InterfaceAPI,
 * InterfaceBackend, DBAdapter and InterfaceWS, each held as a provider. get() asks every provider
 * in that order and passes the results to the presenter's constructor. create is a static
 * alternative to the constructor.
 */
package com.brinolia.nuta.feature.register;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceAPI;
import com.brinolia.nuta.network.InterfaceBackend;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterCloudPresenter_Factory implements Factory<RegisterCloudPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceAPI> interfaceAPIProvider;

  private final Provider<InterfaceBackend> interfaceBackendProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> interfaceWSProvider;

  /**
   * Providers are only stored here, and none is called until get().
   */
  public RegisterCloudPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceAPI> interfaceAPIProvider,
      Provider<InterfaceBackend> interfaceBackendProvider, Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> interfaceWSProvider) {
    this.contextProvider = contextProvider;
    this.interfaceAPIProvider = interfaceAPIProvider;
    this.interfaceBackendProvider = interfaceBackendProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.interfaceWSProvider = interfaceWSProvider;
  }

  @Override
  public RegisterCloudPresenter get() {
    // Argument order must match the RegisterCloudPresenter constructor. Each call returns a new
    // presenter, while whether the five dependencies are shared depends on each provider.
    return new RegisterCloudPresenter(contextProvider.get(), interfaceAPIProvider.get(), interfaceBackendProvider.get(), dbAdapterProvider.get(), interfaceWSProvider.get());
  }

  public static Factory<RegisterCloudPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceAPI> interfaceAPIProvider,
      Provider<InterfaceBackend> interfaceBackendProvider, Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> interfaceWSProvider) {
    return new RegisterCloudPresenter_Factory(contextProvider, interfaceAPIProvider, interfaceBackendProvider, dbAdapterProvider, interfaceWSProvider);
  }
}
