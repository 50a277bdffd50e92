/*
 * Builds a HistoryListPresenter in two steps. The constructor takes a Context, a DBAdapter and an
 * InterfaceWS. Then the RxBus and the CustomPriceRepository are written into its fields through
 * the static setters of HistoryListPresenter_MembersInjector. All five providers are only stored
 * by the constructor or create and are drawn when get() runs.
 */
package com.brinolia.nuta.feature.history;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryListPresenter_Factory implements Factory<HistoryListPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<CustomPriceRepository> repoCustomProvider;

  public HistoryListPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider, Provider<CustomPriceRepository> repoCustomProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
    this.rxBusProvider = rxBusProvider;
    this.repoCustomProvider = repoCustomProvider;
  }

  /**
   * rxBus and repoCustom are assigned only after the constructor returns, so the
   * HistoryListPresenter constructor cannot rely on this factory having set them. Both are set
   * before the instance is handed back.
   */
  @Override
  public HistoryListPresenter get() {
    HistoryListPresenter instance = newHistoryListPresenter(contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
    HistoryListPresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    HistoryListPresenter_MembersInjector.injectRepoCustom(instance, repoCustomProvider.get());
    return instance;
  }

  public static Factory<HistoryListPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider, Provider<CustomPriceRepository> repoCustomProvider) {
    return new HistoryListPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider, rxBusProvider, repoCustomProvider);
  }

  /**
   * Calls only the three-argument constructor, so a presenter made through this method alone gets
   * neither rxBus nor repoCustom from this code.
   */
  public static HistoryListPresenter newHistoryListPresenter(Context context, DBAdapter dbAdapter,
      InterfaceWS ws) {
    return new HistoryListPresenter(context, dbAdapter, ws);
  }
}
