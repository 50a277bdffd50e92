/*
 * Creates OpenOutletPresenter instances from a context and a web-service interface, each supplied
 * by a provider stored at construction.
 */
package com.brinolia.nuta.feature.closeoutlet;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenOutletPresenter_Factory implements Factory<OpenOutletPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public OpenOutletPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public OpenOutletPresenter get() {
    return new OpenOutletPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<OpenOutletPresenter> create(
      Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new OpenOutletPresenter_Factory(contextProvider, wsProvider);
  }
}
