/*
 * Constructs SessionQRListPresenter objects from a Context and an InterfaceMyNutapos, both read
 * from providers when get is called rather than when the factory is built.
 */
package com.brinolia.nuta.dialog;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceMyNutapos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionQRListPresenter_Factory implements Factory<SessionQRListPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceMyNutapos> myNutaposProvider;

  public SessionQRListPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceMyNutapos> myNutaposProvider) {
    this.contextProvider = contextProvider;
    this.myNutaposProvider = myNutaposProvider;
  }

  /**
   * Produces a new presenter per call. The providers are read in constructor order, so the context
   * lookup happens before the InterfaceMyNutapos lookup.
   */
  @Override
  public SessionQRListPresenter get() {
    return new SessionQRListPresenter(contextProvider.get(), myNutaposProvider.get());
  }

  public static Factory<SessionQRListPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceMyNutapos> myNutaposProvider) {
    return new SessionQRListPresenter_Factory(contextProvider, myNutaposProvider);
  }
}
