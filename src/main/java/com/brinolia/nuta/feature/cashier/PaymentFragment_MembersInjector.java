/*
 * Gives a PaymentFragment its PaymentPresenter and EskalasiUserPresenter after construction. The
 * constructor saves both providers, and injectMembers reads them in that order. It assigns the
 * results through two static setters that each write one fragment field directly. CashierFragment
 * receives the same EskalasiUserPresenter type, and whether both get one instance depends on the
 * provider binding.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentFragment_MembersInjector implements MembersInjector<PaymentFragment> {
  private final Provider<PaymentPresenter> paymentPresenterProvider;

  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  public PaymentFragment_MembersInjector(
      Provider<PaymentPresenter> paymentPresenterProvider,
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    this.paymentPresenterProvider = paymentPresenterProvider;
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
  }

  public static MembersInjector<PaymentFragment> create(
      Provider<PaymentPresenter> paymentPresenterProvider,
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    return new PaymentFragment_MembersInjector(paymentPresenterProvider, eskalsiUserPresenterProvider);
  }

  @Override
  public void injectMembers(PaymentFragment instance) {
    // The payment presenter is fetched and set before the other. If its provider throws, neither
    // field changes.
    injectPaymentPresenter(instance, paymentPresenterProvider.get());
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
  }

  public static void injectPaymentPresenter(PaymentFragment instance,
      PaymentPresenter paymentPresenter) {
    instance.paymentPresenter = paymentPresenter;
  }

  public static void injectEskalsiUserPresenter(PaymentFragment instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }
}
