/*
 * Dagger members injector for ReportPaymentMethodFragment. It holds Providers for the presenter
 * and for Gson, and on injectMembers copies one value from each into the matching fragment fields.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportPaymentMethodFragment_MembersInjector
    implements MembersInjector<ReportPaymentMethodFragment> {
  /**
   * Not read until injectMembers runs, so building this injector triggers no presenter
   * construction.
   */
  private final Provider<ReportPaymentMethodPresenter> reportPaymentMethodPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportPaymentMethodFragment_MembersInjector(
      Provider<ReportPaymentMethodPresenter> reportPaymentMethodPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportPaymentMethodPresenterProvider = reportPaymentMethodPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportPaymentMethodFragment> create(
      Provider<ReportPaymentMethodPresenter> reportPaymentMethodPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportPaymentMethodFragment_MembersInjector(reportPaymentMethodPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportPaymentMethodFragment instance) {
    // Two steps in a fixed order, presenter then Gson, each with its own Provider lookup.
    injectReportPaymentMethodPresenter(instance, reportPaymentMethodPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Overwrites whatever presenter the fragment held. A null instance ends in NullPointerException
   * before any field changes.
   */
  public static void injectReportPaymentMethodPresenter(ReportPaymentMethodFragment instance,
      ReportPaymentMethodPresenter reportPaymentMethodPresenter) {
    instance.reportPaymentMethodPresenter = reportPaymentMethodPresenter;
  }

  public static void injectGson(ReportPaymentMethodFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
