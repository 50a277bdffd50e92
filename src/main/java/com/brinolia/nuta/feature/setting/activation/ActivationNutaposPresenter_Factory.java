/*
 * Builds ActivationNutaposPresenter instances for Dagger's Factory contract from five providers.
 * get() passes a context, a CRM interface, a WS interface and a DB adapter to the constructor. It
 * then sets the rxBus field through ActivationNutaposPresenter_MembersInjector, so a presenter
 * from get() has all five dependencies before it is returned.
 */
package com.brinolia.nuta.feature.setting.activation;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceCRM;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivationNutaposPresenter_Factory implements Factory<ActivationNutaposPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceCRM> crmProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  /**
   * Used only by get(), after construction. The constructor never receives it.
   */
  private final Provider<RxBus> rxBusProvider;

  public ActivationNutaposPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceCRM> crmProvider, Provider<InterfaceWS> wsProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.crmProvider = crmProvider;
    this.wsProvider = wsProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ActivationNutaposPresenter get() {
    // The constructor runs before the bus is assigned on the next line, so code inside the
    // presenter's constructor cannot see the bus supplied here.
    ActivationNutaposPresenter instance = new ActivationNutaposPresenter(contextProvider.get(), crmProvider.get(), wsProvider.get(), dbAdapterProvider.get());
    ActivationNutaposPresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  /**
   * Only wraps the providers. Nothing is requested from them until get() is called.
   */
  public static Factory<ActivationNutaposPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceCRM> crmProvider, Provider<InterfaceWS> wsProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    return new ActivationNutaposPresenter_Factory(contextProvider, crmProvider, wsProvider, dbAdapterProvider, rxBusProvider);
  }

  /**
   * Proxies {@link ActivationNutaposPresenter#ActivationNutaposPresenter(Context, InterfaceCRM, InterfaceWS, DBAdapter)}
   */
  public static ActivationNutaposPresenter newActivationNutaposPresenter(Context context,
      InterfaceCRM crm, InterfaceWS ws, DBAdapter dbAdapter) {
    // Unlike get(), this leaves rxBus unassigned. A caller using it must set the bus itself, for
    // example through ActivationNutaposPresenter_MembersInjector.injectRxBus.
    return new ActivationNutaposPresenter(context, crm, ws, dbAdapter);
  }
}
