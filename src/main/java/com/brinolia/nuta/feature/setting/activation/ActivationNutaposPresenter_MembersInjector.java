/*
 * Assigns the rxBus field of an ActivationNutaposPresenter that already exists. injectMembers
 * reads one bus from the provider and hands it to the static injectRxBus, which the presenter
 * factory also calls directly right after construction.
 */
package com.brinolia.nuta.feature.setting.activation;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivationNutaposPresenter_MembersInjector implements MembersInjector<ActivationNutaposPresenter> {
  private final Provider<RxBus> rxBusProvider;

  public ActivationNutaposPresenter_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ActivationNutaposPresenter> create(Provider<RxBus> rxBusProvider) {
    return new ActivationNutaposPresenter_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(ActivationNutaposPresenter instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(ActivationNutaposPresenter instance, RxBus rxBus) {
    // This is a direct field write from another class, so the field cannot be private, and any
    // earlier value is replaced.
    instance.rxBus = rxBus;
  }
}
