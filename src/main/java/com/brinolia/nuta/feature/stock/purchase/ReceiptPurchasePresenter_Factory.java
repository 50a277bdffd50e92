/*
 * Constructs a receipt-purchase presenter from a context and an event bus, each fetched from its
 * provider on every get call, so each call yields a separate presenter.
 */
package com.brinolia.nuta.feature.stock.purchase;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptPurchasePresenter_Factory implements Factory<ReceiptPurchasePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public ReceiptPurchasePresenter_Factory(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ReceiptPurchasePresenter get() {
    return new ReceiptPurchasePresenter(contextProvider.get(), rxBusProvider.get());
  }

  /**
   * Only wraps the providers, and no value is read until get runs.
   */
  public static Factory<ReceiptPurchasePresenter> create(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    return new ReceiptPurchasePresenter_Factory(contextProvider, rxBusProvider);
  }
}
