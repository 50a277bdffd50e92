/*
 * Sets the paymentPresenter field of an existing PaymentPhoneFragment with a PaymentPresenter, a
 * type taken from the cashier package. injectMembers asks the stored provider for one presenter
 * per call and assigns it through the static injectPaymentPresenter, which can also be used alone.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.feature.cashier.PaymentPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentPhoneFragment_MembersInjector
    implements MembersInjector<PaymentPhoneFragment> {
  private final Provider<PaymentPresenter> paymentPresenterProvider;

  public PaymentPhoneFragment_MembersInjector(
      Provider<PaymentPresenter> paymentPresenterProvider) {
    this.paymentPresenterProvider = paymentPresenterProvider;
  }

  public static MembersInjector<PaymentPhoneFragment> create(
      Provider<PaymentPresenter> paymentPresenterProvider) {
    return new PaymentPhoneFragment_MembersInjector(paymentPresenterProvider);
  }

  @Override
  public void injectMembers(PaymentPhoneFragment instance) {
    injectPaymentPresenter(instance, paymentPresenterProvider.get());
  }

  public static void injectPaymentPresenter(PaymentPhoneFragment instance,
      PaymentPresenter paymentPresenter) {
    // Overwrites any presenter already held in the field.
    instance.paymentPresenter = paymentPresenter;
  }
}
