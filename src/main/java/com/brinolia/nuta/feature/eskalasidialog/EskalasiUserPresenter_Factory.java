/*
 * Builds an EskalasiUserPresenter on demand: each get() takes a Context from the stored provider
 * and passes it to the presenter's constructor, so no presenter is kept here between calls.
 */
package com.brinolia.nuta.feature.eskalasidialog;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EskalasiUserPresenter_Factory implements Factory<EskalasiUserPresenter> {
  private final Provider<Context> contextProvider;

  public EskalasiUserPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EskalasiUserPresenter get() {
    return new EskalasiUserPresenter(contextProvider.get());
  }

  public static Factory<EskalasiUserPresenter> create(Provider<Context> contextProvider) {
    return new EskalasiUserPresenter_Factory(contextProvider);
  }
}
