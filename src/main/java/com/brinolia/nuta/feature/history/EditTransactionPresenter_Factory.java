/*
 * Builds an EditTransactionPresenter on each get() call by passing the Context taken from the
 * stored provider to the presenter's constructor. create only wraps a provider in such a factory.
 */
package com.brinolia.nuta.feature.history;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditTransactionPresenter_Factory implements Factory<EditTransactionPresenter> {
  private final Provider<Context> contextProvider;

  public EditTransactionPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EditTransactionPresenter get() {
    return new EditTransactionPresenter(contextProvider.get());
  }

  public static Factory<EditTransactionPresenter> create(Provider<Context> contextProvider) {
    return new EditTransactionPresenter_Factory(contextProvider);
  }
}
