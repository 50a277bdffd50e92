/*
 * Sets the payment fragment's presenter field, either from the held provider in injectMembers or
 * directly from a caller-supplied presenter in injectPresenter.
 */
package com.brinolia.nuta.feature.stock.payment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentStockFragment_MembersInjector implements MembersInjector<PaymentStockFragment> {
  private final Provider<PaymentStockPresenter> presenterProvider;

  public PaymentStockFragment_MembersInjector(Provider<PaymentStockPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PaymentStockFragment> create(
      Provider<PaymentStockPresenter> presenterProvider) {
    return new PaymentStockFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PaymentStockFragment instance) {
    // Asks the provider again on every call, so the field holds whatever the provider returns at
    // injection time.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(PaymentStockFragment instance,
      PaymentStockPresenter presenter) {
    instance.presenter = presenter;
  }
}
