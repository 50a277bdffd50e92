/*
 * Builds UserAccessPresenter objects from a Context, a DBAdapter and an RxBus provider. The
 * AccessFragment, RuleFragment and UserFragment member injectors in this package all take a
 * provider of this presenter type.
 */
package com.brinolia.nuta.feature.useraccess;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAccessPresenter_Factory implements Factory<UserAccessPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public UserAccessPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public UserAccessPresenter get() {
    // The dependencies are fetched in constructor order, and the new expression gives a separate
    // presenter for each call.
    return new UserAccessPresenter(contextProvider.get(), dbAdapterProvider.get(), 
        rxBusProvider.get());
  }

  public static Factory<UserAccessPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    // Static shortcut that forwards its three providers to the constructor unchanged.
    return new UserAccessPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}
