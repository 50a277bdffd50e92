/*
 * Sets a ReceiptFragment's receiptPresenter and rxBus fields after the fragment is built. The
 * constructor and create only keep the providers. injectMembers reads the presenter provider, then
 * the bus provider, and writes each value through a static setter that other code may also call to
 * set one field.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptFragment_MembersInjector implements MembersInjector<ReceiptFragment> {
  private final Provider<ReceiptPresenter> receiptPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ReceiptFragment_MembersInjector(
      Provider<ReceiptPresenter> receiptPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.receiptPresenterProvider = receiptPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ReceiptFragment> create(
      Provider<ReceiptPresenter> receiptPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ReceiptFragment_MembersInjector(receiptPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ReceiptFragment instance) {
    injectReceiptPresenter(instance, receiptPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectReceiptPresenter(ReceiptFragment instance,
      ReceiptPresenter receiptPresenter) {
    instance.receiptPresenter = receiptPresenter;
  }

  /**
   * Assigns the bus as given, replacing any value the field held.
   */
  public static void injectRxBus(ReceiptFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
