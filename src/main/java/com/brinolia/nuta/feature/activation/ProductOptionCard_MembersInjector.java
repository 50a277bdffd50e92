/*
 * Sets a ProductOptionCard's rxBus from a stored provider, calling get once on each injectMembers
 * and writing the result through the static setter.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductOptionCard_MembersInjector implements MembersInjector<ProductOptionCard> {
  private final Provider<RxBus> rxBusProvider;

  public ProductOptionCard_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ProductOptionCard> create(Provider<RxBus> rxBusProvider) {
    return new ProductOptionCard_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(ProductOptionCard instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * Direct field assignment; the value, even null, is stored unchanged.
   */
  public static void injectRxBus(ProductOptionCard instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
