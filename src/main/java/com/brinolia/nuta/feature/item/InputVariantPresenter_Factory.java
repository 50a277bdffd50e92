/*
 * Makes InputVariantPresenter objects for Dagger from a single Context provider, which supplies
 * the presenter's only constructor argument.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputVariantPresenter_Factory implements Factory<InputVariantPresenter> {
  private final Provider<Context> contextProvider;

  public InputVariantPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InputVariantPresenter get() {
    // Every call constructs a new presenter with a freshly fetched Context.
    return new InputVariantPresenter(contextProvider.get());
  }

  public static Factory<InputVariantPresenter> create(Provider<Context> contextProvider) {
    return new InputVariantPresenter_Factory(contextProvider);
  }
}
