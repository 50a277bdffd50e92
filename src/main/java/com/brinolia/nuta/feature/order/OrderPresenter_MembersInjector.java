/*
 * Sets the rxBus field of an existing OrderPresenter from a Provider of RxBus.
 * OrderPresenter_Factory reuses the static injectRxBus after constructing a presenter, so the
 * field is written the same way whether the presenter comes from the factory or is injected later.
 */
package com.brinolia.nuta.feature.order;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderPresenter_MembersInjector implements MembersInjector<OrderPresenter> {
    private final Provider<RxBus> rxBusProvider;

    public OrderPresenter_MembersInjector(Provider<RxBus> rxBusProvider) {
        this.rxBusProvider = rxBusProvider;
    }

    public static MembersInjector<OrderPresenter> create(Provider<RxBus> rxBusProvider) {
        return new OrderPresenter_MembersInjector(rxBusProvider);
    }

    @Override
    public void injectMembers(OrderPresenter instance) {
        // One provider call per injection; a second injection replaces the earlier bus.
        injectRxBus(instance, rxBusProvider.get());
    }

    public static void injectRxBus(OrderPresenter instance, RxBus rxBus) {
        instance.rxBus = rxBus;
    }
}
