/*
 * Injects an RxBus and an ActivationNutaposPresenter into an existing FragmentActivation. The two
 * providers are kept from construction and queried only inside injectMembers, one get per field
 * per call. The results go through static setters that write the instance fields directly, bus
 * before presenter.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentActivation_MembersInjector implements MembersInjector<FragmentActivation> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public FragmentActivation_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<FragmentActivation> create(
      Provider<RxBus> rxBusProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new FragmentActivation_MembersInjector(rxBusProvider, activationNutaposPresenterProvider);
  }

  /**
   * Repeating this call replaces both fields with whatever the providers return at that moment.
   */
  @Override
  public void injectMembers(FragmentActivation instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Needs the field to be reachable from this package; the value is stored without any check.
   */
  public static void injectRxBus(FragmentActivation instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectActivationNutaposPresenter(FragmentActivation instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}
