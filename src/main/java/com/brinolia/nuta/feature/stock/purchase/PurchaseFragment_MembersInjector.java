/*
 * Assigns the purchase fragment's presenter, drawing it from the provider in injectMembers or
 * taking it as an argument in injectPurchasePresenter.
 */
package com.brinolia.nuta.feature.stock.purchase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PurchaseFragment_MembersInjector implements MembersInjector<PurchaseFragment> {
  private final Provider<PurchasePresenter> purchasePresenterProvider;

  public PurchaseFragment_MembersInjector(Provider<PurchasePresenter> purchasePresenterProvider) {
    this.purchasePresenterProvider = purchasePresenterProvider;
  }

  public static MembersInjector<PurchaseFragment> create(
      Provider<PurchasePresenter> purchasePresenterProvider) {
    return new PurchaseFragment_MembersInjector(purchasePresenterProvider);
  }

  @Override
  public void injectMembers(PurchaseFragment instance) {
    // Reads the provider each time injection runs, and the field is never checked for a prior
    // value, so a second call overwrites it.
    instance.purchasePresenter = purchasePresenterProvider.get();
  }

  public static void injectPurchasePresenter(PurchaseFragment instance,
      PurchasePresenter purchasePresenter) {
    instance.purchasePresenter = purchasePresenter;
  }
}
