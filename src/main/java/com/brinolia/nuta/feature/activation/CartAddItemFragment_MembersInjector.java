/*
 * Fills a CartAddItemFragment's rxBus and activationNutaposPresenter fields from two providers
 * kept by this injector. The constructor and create only record the providers. Each injectMembers
 * call gets a value from each provider and stores it through the static setters, which callers
 * holding ready values can also use directly.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CartAddItemFragment_MembersInjector implements MembersInjector<CartAddItemFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public CartAddItemFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<CartAddItemFragment> create(
      Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new CartAddItemFragment_MembersInjector(rxBusProvider, activationNutaposPresenterProvider);
  }

  /**
   * The bus is set before the presenter; neither get result is checked before it is stored.
   */
  @Override
  public void injectMembers(CartAddItemFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  public static void injectRxBus(CartAddItemFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  /**
   * Overwrites any presenter already on the instance, with no check of the incoming value.
   */
  public static void injectActivationNutaposPresenter(CartAddItemFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}
