/*
 * Fills the RxBus field of an AdditionalFeatureNotificationDialog that was created elsewhere, by
 * taking a bus from a stored provider and assigning it directly.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdditionalFeatureNotificationDialog_MembersInjector
    implements MembersInjector<AdditionalFeatureNotificationDialog> {
  private final Provider<RxBus> rxBusProvider;

  public AdditionalFeatureNotificationDialog_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<AdditionalFeatureNotificationDialog> create(
      Provider<RxBus> rxBusProvider) {
    return new AdditionalFeatureNotificationDialog_MembersInjector(rxBusProvider);
  }

  /**
   * Reads the provider once per call, so each injected dialog receives whatever the RxBus binding
   * yields at that moment.
   */
  @Override
  public void injectMembers(AdditionalFeatureNotificationDialog instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * This method is static, so other code can assign a bus it already holds without creating an
   * injector. It writes the field with no check.
   */
  public static void injectRxBus(AdditionalFeatureNotificationDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
