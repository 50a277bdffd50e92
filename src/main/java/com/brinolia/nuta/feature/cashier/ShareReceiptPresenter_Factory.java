/*
 * Builds a ShareReceiptPresenter on demand from a Context taken from the stored provider. The
 * static create wraps a provider in a factory, and each call to get constructs a new presenter.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareReceiptPresenter_Factory implements Factory<ShareReceiptPresenter> {
  private final Provider<Context> contextProvider;

  public ShareReceiptPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ShareReceiptPresenter get() {
    return new ShareReceiptPresenter(contextProvider.get());
  }

  public static Factory<ShareReceiptPresenter> create(Provider<Context> contextProvider) {
    return new ShareReceiptPresenter_Factory(contextProvider);
  }
}
