/*
 * Creates a HistoryListPhonePresenter on each get() by drawing a Context, a DBAdapter, an RxBus
 * and an InterfaceWS from the stored providers. They are passed to the presenter's constructor in
 * that order. create only wraps the four providers, and nothing is drawn until get() runs.
 */
package com.brinolia.nuta.feature.history;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryListPhonePresenter_Factory implements Factory<HistoryListPhonePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public HistoryListPhonePresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  /**
   * Arguments are evaluated left to right, so the Context provider is asked first and the
   * InterfaceWS provider last. If any of them throws, no presenter is built.
   */
  @Override
  public HistoryListPhonePresenter get() {
    return new HistoryListPhonePresenter(contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<HistoryListPhonePresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    return new HistoryListPhonePresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider, wsProvider);
  }
}
