/*
 * Creates ChooseAccountPresenter objects, handing each one the Context and the InterfaceWS
 * obtained from two providers.
 */
package com.brinolia.nuta.dialog;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseAccountPresenter_Factory implements Factory<ChooseAccountPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ChooseAccountPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  /**
   * The context is read before the web service, matching the constructor's parameter order, and
   * every call returns a new presenter.
   */
  @Override
  public ChooseAccountPresenter get() {
    return new ChooseAccountPresenter(contextProvider.get(), wsProvider.get());
  }

  /**
   * Wraps the providers without reading them, so building the factory does not touch either
   * dependency.
   */
  public static Factory<ChooseAccountPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ChooseAccountPresenter_Factory(contextProvider, wsProvider);
  }
}
