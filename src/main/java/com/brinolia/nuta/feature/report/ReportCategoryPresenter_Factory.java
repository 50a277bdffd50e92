/*
 * Dagger factory whose get() constructs a ReportCategoryPresenter from the current Context and
 * InterfaceWS values of its two Providers.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportCategoryPresenter_Factory implements Factory<ReportCategoryPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportCategoryPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportCategoryPresenter get() {
    return new ReportCategoryPresenter(contextProvider.get(), wsProvider.get());
  }

  /**
   * Static route to the same kind of object the constructor makes. The Providers are only stored
   * here and are not read until get().
   */
  public static Factory<ReportCategoryPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportCategoryPresenter_Factory(contextProvider, wsProvider);
  }
}
