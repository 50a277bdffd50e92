/*
 * Fills rxBus and receiptPresenter on an already constructed ReceiptPhoneFragment, using a
 * ReceiptPresenter from the cashier package. Both providers are stored at construction, and each
 * is asked for a value on every injectMembers call. The static inject methods perform the bare
 * field assignments and accept values obtained elsewhere.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.cashier.ReceiptPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptPhoneFragment_MembersInjector
    implements MembersInjector<ReceiptPhoneFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<ReceiptPresenter> receiptPresenterProvider;

  public ReceiptPhoneFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<ReceiptPresenter> receiptPresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.receiptPresenterProvider = receiptPresenterProvider;
  }

  public static MembersInjector<ReceiptPhoneFragment> create(Provider<RxBus> rxBusProvider,
      Provider<ReceiptPresenter> receiptPresenterProvider) {
    return new ReceiptPhoneFragment_MembersInjector(rxBusProvider, receiptPresenterProvider);
  }

  @Override
  public void injectMembers(ReceiptPhoneFragment instance) {
    // The bus is set before the presenter, so if the presenter provider fails, rxBus is already
    // assigned.
    injectRxBus(instance, rxBusProvider.get());
    injectReceiptPresenter(instance, receiptPresenterProvider.get());
  }

  public static void injectRxBus(ReceiptPhoneFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectReceiptPresenter(ReceiptPhoneFragment instance,
      ReceiptPresenter receiptPresenter) {
    instance.receiptPresenter = receiptPresenter;
  }
}
