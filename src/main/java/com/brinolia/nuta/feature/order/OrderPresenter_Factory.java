/*
 * Creates OrderPresenter objects: Context, DBAdapter and InterfaceWS go to the constructor, and
 * RxBus is then written into the rxBus field through OrderPresenter_MembersInjector.injectRxBus.
 * Each get call asks every provider for one value and always builds a new presenter.
 */
package com.brinolia.nuta.feature.order;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderPresenter_Factory implements Factory<OrderPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<DBAdapter> dbAdapterProvider;

    private final Provider<RxBus> rxBusProvider;

    private final Provider<InterfaceWS> wsProvider;

    /**
     * Argument order is context, dbAdapter, ws, rxBus, unlike the field declaration order; create
     * forwards in this same order, so both have to change together.
     */
    public OrderPresenter_Factory(Provider<Context> contextProvider,
            Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
            Provider<RxBus> rxBusProvider) {
        this.contextProvider = contextProvider;
        this.dbAdapterProvider = dbAdapterProvider;
        this.wsProvider = wsProvider;
        this.rxBusProvider = rxBusProvider;
    }

    @Override
    public OrderPresenter get() {
        // rxBus is set only after the constructor returns, so the presenter's constructor cannot
        // use it.
        OrderPresenter instance = newOrderPresenter(contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
        OrderPresenter_MembersInjector.injectRxBus(instance, rxBusProvider.get());
        return instance;
    }

    public static Factory<OrderPresenter> create(Provider<Context> contextProvider,
            Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
            Provider<RxBus> rxBusProvider) {
        return new OrderPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider, rxBusProvider);
    }

    /**
     * Builds a presenter without rxBus; callers using this directly follow it with injectRxBus.
     */
    public static OrderPresenter newOrderPresenter(Context context, DBAdapter dbAdapter, InterfaceWS ws) {
        return new OrderPresenter(context, dbAdapter, ws);
    }
}
