/*
 * Builds ReceiptPresenter instances in two steps, like the cashier presenter factory. get() calls
 * the constructor with a Context, an RxBus and a DBAdapter, then hands the CustomPriceRepository
 * to ReceiptPresenter_MembersInjector.injectRepo. The repository therefore reaches the presenter
 * only after its constructor has finished, so code run during construction cannot use it.
 * newReceiptPresenter exposes the bare constructor step.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptPresenter_Factory implements Factory<ReceiptPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<CustomPriceRepository> repoProvider;

  public ReceiptPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<CustomPriceRepository> repoProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public ReceiptPresenter get() {
    // Providers are read in the order context, bus, adapter. The repository provider is queried
    // only if construction succeeds.
    ReceiptPresenter instance = newReceiptPresenter(
        contextProvider.get(), rxBusProvider.get(), dbAdapterProvider.get());
    ReceiptPresenter_MembersInjector.injectRepo(instance, repoProvider.get());
    return instance;
  }

  public static Factory<ReceiptPresenter> create(
      Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<CustomPriceRepository> repoProvider) {
    return new ReceiptPresenter_Factory(
        contextProvider, rxBusProvider, dbAdapterProvider, repoProvider);
  }

  public static ReceiptPresenter newReceiptPresenter(Context context, RxBus rxBus,
      DBAdapter dbAdapter) {
    // The presenter returned here gets no repository from this method; injectRepo does that as a
    // separate step.
    return new ReceiptPresenter(context, rxBus, dbAdapter);
  }
}
