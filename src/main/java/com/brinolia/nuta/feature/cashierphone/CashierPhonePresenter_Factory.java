/*
 * Creates a CashierPhonePresenter in two stages. The constructor receives a Context, an RxBus and
 * an InterfaceWS, and the repo field is filled afterwards through
 * CashierPhonePresenter_MembersInjector.injectRepo. get runs both stages on every call, so a
 * presenter it returns has repo set. A caller that uses newCashierPhonePresenter directly gets a
 * presenter without repo until injectRepo is applied.
 */
package com.brinolia.nuta.feature.cashierphone;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CashierPhonePresenter_Factory implements Factory<CashierPhonePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<CustomPriceRepository> repoProvider;

  public CashierPhonePresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider,
      Provider<CustomPriceRepository> repoProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public CashierPhonePresenter get() {
    CashierPhonePresenter instance = newCashierPhonePresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
    // repo is assigned only after the constructor returns, so the presenter's constructor cannot
    // rely on the injected repository.
    CashierPhonePresenter_MembersInjector.injectRepo(instance, repoProvider.get());
    return instance;
  }

  public static Factory<CashierPhonePresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider,
      Provider<CustomPriceRepository> repoProvider) {
    return new CashierPhonePresenter_Factory(contextProvider, rxBusProvider, wsProvider, repoProvider);
  }

  public static CashierPhonePresenter newCashierPhonePresenter(Context context, RxBus rxBus,
      InterfaceWS ws) {
    return new CashierPhonePresenter(context, rxBus, ws);
  }
}
