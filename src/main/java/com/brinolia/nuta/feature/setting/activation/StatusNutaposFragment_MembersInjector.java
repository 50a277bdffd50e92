/*
 * Wires two fields of a StatusNutaposFragment: rxBus and activationNutaposPresenter. injectMembers
 * requests the bus first and the presenter second, then stores each through its own static setter.
 * The setters can also be called one at a time.
 */
package com.brinolia.nuta.feature.setting.activation;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatusNutaposFragment_MembersInjector implements MembersInjector<StatusNutaposFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public StatusNutaposFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<StatusNutaposFragment> create(Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new StatusNutaposFragment_MembersInjector(rxBusProvider, activationNutaposPresenterProvider);
  }

  @Override
  public void injectMembers(StatusNutaposFragment instance) {
    // The bus is stored before the presenter is even requested. If the presenter provider throws,
    // the fragment is left with a bus but no presenter.
    injectRxBus(instance, rxBusProvider.get());
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  public static void injectRxBus(StatusNutaposFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectActivationNutaposPresenter(StatusNutaposFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}
