/*
 * Fills the receipt-purchase fragment's presenter field, either from the stored provider in
 * injectMembers or straight from a caller's presenter in the static setter. Until one of them
 * runs, the field keeps its default value.
 */
package com.brinolia.nuta.feature.stock.purchase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptPurchaseFragment_MembersInjector implements MembersInjector<ReceiptPurchaseFragment> {
  private final Provider<ReceiptPurchasePresenter> receiptPurchasePresenterProvider;

  public ReceiptPurchaseFragment_MembersInjector(
      Provider<ReceiptPurchasePresenter> receiptPurchasePresenterProvider) {
    this.receiptPurchasePresenterProvider = receiptPurchasePresenterProvider;
  }

  public static MembersInjector<ReceiptPurchaseFragment> create(
      Provider<ReceiptPurchasePresenter> receiptPurchasePresenterProvider) {
    return new ReceiptPurchaseFragment_MembersInjector(receiptPurchasePresenterProvider);
  }

  @Override
  public void injectMembers(ReceiptPurchaseFragment instance) {
    instance.receiptPurchasePresenter = receiptPurchasePresenterProvider.get();
  }

  /**
   * Writes the field without touching any provider, and the fragment's field must be reachable
   * from this package for the assignment to compile.
   */
  public static void injectReceiptPurchasePresenter(ReceiptPurchaseFragment instance,
      ReceiptPurchasePresenter receiptPurchasePresenter) {
    instance.receiptPurchasePresenter = receiptPurchasePresenter;
  }
}
