/*
 * Creates CashierPresenter instances in two steps. get() calls the constructor with a Context, an
 * RxBus and an InterfaceWS, then sets the repo field through
 * CashierPresenter_MembersInjector.injectRepo. Because repo is assigned only after the constructor
 * returns, the constructor cannot see the repository. newCashierPresenter exposes the constructor
 * step alone, and create wraps the four providers.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CashierPresenter_Factory implements Factory<CashierPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<CustomPriceRepository> repoProvider;

  public CashierPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<CustomPriceRepository> repoProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public CashierPresenter get() {
    // The constructor takes only three of the four dependencies; the repository arrives afterwards
    // as a field.
    CashierPresenter instance = newCashierPresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
    CashierPresenter_MembersInjector.injectRepo(instance, repoProvider.get());
    return instance;
  }

  public static Factory<CashierPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider,
      Provider<CustomPriceRepository> repoProvider) {
    return new CashierPresenter_Factory(contextProvider, rxBusProvider, wsProvider, repoProvider);
  }

  public static CashierPresenter newCashierPresenter(Context context, RxBus rxBus, InterfaceWS ws) {
    // Returns a presenter whose repo field has not been set here.
    return new CashierPresenter(context, rxBus, ws);
  }
}
