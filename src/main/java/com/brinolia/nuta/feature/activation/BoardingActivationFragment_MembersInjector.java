/*
 * Sets the rxBus and activationNutaposPresenter fields on a BoardingActivationFragment that has
 * already been created, taking values from two providers stored at construction. injectMembers
 * draws one value from each provider and passes it to the matching static setter, bus first and
 * presenter second.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BoardingActivationFragment_MembersInjector implements MembersInjector<BoardingActivationFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public BoardingActivationFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<BoardingActivationFragment> create(
      Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new BoardingActivationFragment_MembersInjector(rxBusProvider, activationNutaposPresenterProvider);
  }

  /**
   * Each call asks both providers again, so injecting twice can give different objects unless the
   * providers return a shared instance.
   */
  @Override
  public void injectMembers(BoardingActivationFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Assigns the field directly, so it must be visible from this package; the value is stored as
   * given, null included.
   */
  public static void injectRxBus(BoardingActivationFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectActivationNutaposPresenter(BoardingActivationFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}
