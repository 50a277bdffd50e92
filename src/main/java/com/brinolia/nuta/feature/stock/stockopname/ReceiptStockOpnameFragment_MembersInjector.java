/*
 * Sets the stock-opname receipt fragment's presenter field, either from the held provider in
 * injectMembers or from a caller's presenter in the static setter. The field keeps its default
 * value until one of them runs.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptStockOpnameFragment_MembersInjector implements MembersInjector<ReceiptStockOpnameFragment> {
  private final Provider<ReceiptStockOpnamePresenter> receiptStockOpnamePresenterProvider;

  public ReceiptStockOpnameFragment_MembersInjector(
      Provider<ReceiptStockOpnamePresenter> receiptStockOpnamePresenterProvider) {
    this.receiptStockOpnamePresenterProvider = receiptStockOpnamePresenterProvider;
  }

  public static MembersInjector<ReceiptStockOpnameFragment> create(
      Provider<ReceiptStockOpnamePresenter> receiptStockOpnamePresenterProvider) {
    return new ReceiptStockOpnameFragment_MembersInjector(receiptStockOpnamePresenterProvider);
  }

  @Override
  public void injectMembers(ReceiptStockOpnameFragment instance) {
    // Each call reads the provider again and overwrites the field with the result.
    instance.receiptStockOpnamePresenter = receiptStockOpnamePresenterProvider.get();
  }

  public static void injectReceiptStockOpnamePresenter(ReceiptStockOpnameFragment instance,
      ReceiptStockOpnamePresenter receiptStockOpnamePresenter) {
    instance.receiptStockOpnamePresenter = receiptStockOpnamePresenter;
  }
}
