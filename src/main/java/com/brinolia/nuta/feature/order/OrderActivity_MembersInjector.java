/*
 * Sets the orderPresenter field on an existing OrderActivity from a Provider of OrderPresenter.
 * Nothing is fetched until injectMembers, which requests one presenter per call and passes it to
 * the static setter, also usable on its own.
 */
package com.brinolia.nuta.feature.order;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderActivity_MembersInjector implements MembersInjector<OrderActivity> {
    private final Provider<OrderPresenter> orderPresenterProvider;

    public OrderActivity_MembersInjector(Provider<OrderPresenter> orderPresenterProvider) {
        this.orderPresenterProvider = orderPresenterProvider;
    }

    public static MembersInjector<OrderActivity> create(Provider<OrderPresenter> orderPresenterProvider) {
        return new OrderActivity_MembersInjector(orderPresenterProvider);
    }

    @Override
    public void injectMembers(OrderActivity instance) {
        injectOrderPresenter(instance, orderPresenterProvider.get());
    }

    public static void injectOrderPresenter(OrderActivity instance, OrderPresenter orderPresenter) {
        // Replaces any presenter already held in the field.
        instance.orderPresenter = orderPresenter;
    }
}
