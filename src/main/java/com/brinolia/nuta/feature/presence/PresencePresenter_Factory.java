/*
 * Builds PresencePresenter instances from three providers, for the Context, DBAdapter and
 * InterfaceWS. The constructor and create only store the providers, and nothing is resolved until
 * get. Each get call asks every provider for a value in that order and passes them to a new
 * PresencePresenter, so any reuse of instances is left to the providers.
 */
package com.brinolia.nuta.feature.presence;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresencePresenter_Factory implements Factory<PresencePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public PresencePresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider) {  
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public PresencePresenter get() {  
    return new PresencePresenter(contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  public static Factory<PresencePresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider) {  
    return new PresencePresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}
