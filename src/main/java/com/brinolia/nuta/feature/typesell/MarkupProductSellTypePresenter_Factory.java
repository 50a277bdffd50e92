/*
 * Builds MarkupProductSellTypePresenter objects from four providers: a Context, a DBAdapter, an
 * RxBus and a CustomPriceRepository. Construction only stores the providers; nothing is fetched
 * until get() runs, so fetching each dependency waits until a presenter is actually requested.
 */
package com.brinolia.nuta.feature.typesell;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarkupProductSellTypePresenter_Factory
    implements Factory<MarkupProductSellTypePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  /**
   * Supplies the repository, the fourth and last constructor argument of the presenter.
   */
  private final Provider<CustomPriceRepository> repositoryProvider;

  public MarkupProductSellTypePresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider,
      Provider<CustomPriceRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MarkupProductSellTypePresenter get() {
    // The providers are called left to right in the order the presenter's constructor expects. A
    // new presenter is created on every call, even if some providers hand back shared objects.
    return new MarkupProductSellTypePresenter(contextProvider.get(), dbAdapterProvider.get(), 
        rxBusProvider.get(), repositoryProvider.get());
  }

  public static Factory<MarkupProductSellTypePresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider,
      Provider<CustomPriceRepository> repositoryProvider) {
    // Static equivalent of the constructor. The four arguments must be passed in the same order,
    // because they are stored under matching field names without any checks.
    return new MarkupProductSellTypePresenter_Factory(contextProvider, dbAdapterProvider, 
        rxBusProvider, repositoryProvider);
  }
}
