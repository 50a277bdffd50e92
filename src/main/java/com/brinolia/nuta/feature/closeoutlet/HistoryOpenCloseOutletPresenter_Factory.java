/*
 * Builds a HistoryOpenCloseOutletPresenter from a context, a web-service interface and a Gson
 * instance, each drawn from a provider stored at construction. Unlike the close-outlet presenter
 * factory, it passes no database adapter.
 */
package com.brinolia.nuta.feature.closeoutlet;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryOpenCloseOutletPresenter_Factory implements Factory<HistoryOpenCloseOutletPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<Gson> gsonProvider;

  public HistoryOpenCloseOutletPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public HistoryOpenCloseOutletPresenter get() {
    return new HistoryOpenCloseOutletPresenter(
        contextProvider.get(), wsProvider.get(), gsonProvider.get());
  }

  /**
   * This static entry does the same as the constructor but returns the result typed as a Factory.
   */
  public static Factory<HistoryOpenCloseOutletPresenter> create(
      Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<Gson> gsonProvider) {
    return new HistoryOpenCloseOutletPresenter_Factory(contextProvider, wsProvider, gsonProvider);
  }
}
