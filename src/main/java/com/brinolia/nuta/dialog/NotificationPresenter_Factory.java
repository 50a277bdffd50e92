/*
 * Builds NotificationPresenter objects in two steps. First the constructor receives a Context, an
 * InterfaceWS and a DBAdapter; then the RxBus is placed into the presenter's field through
 * NotificationPresenter_MembersInjector. All four dependencies come from providers held by the
 * factory and are read only in get.
 */
package com.brinolia.nuta.dialog;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPresenter_Factory implements Factory<NotificationPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public NotificationPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  /**
   * Construction has to come before the bus assignment, so the presenter's constructor runs before
   * this path sets rxBus and cannot rely on the injected bus.
   */
  @Override
  public NotificationPresenter get() {
    NotificationPresenter instance =
        newNotificationPresenter(contextProvider.get(), wsProvider.get(), dbAdapterProvider.get());
    NotificationPresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    return instance;
  }

  public static Factory<NotificationPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    return new NotificationPresenter_Factory(contextProvider, wsProvider, dbAdapterProvider,
        rxBusProvider);
  }

  /**
   * Constructs the presenter without its bus. Callers that use this method directly must assign
   * rxBus themselves, as get does.
   */
  public static NotificationPresenter newNotificationPresenter(Context context, InterfaceWS ws,
      DBAdapter dbAdapter) {
    return new NotificationPresenter(context, ws, dbAdapter);
  }
}
