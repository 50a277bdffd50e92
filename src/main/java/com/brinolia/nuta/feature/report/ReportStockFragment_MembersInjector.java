/*
 * Sets the two injectable fields of a ReportStockFragment, its ReportStockPresenter and its Gson,
 * from providers kept since construction. injectMembers takes one value from each provider per
 * call. The static inject methods instead set a single field from a value the caller already
 * holds, and leave the other field unchanged.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportStockFragment_MembersInjector implements MembersInjector<ReportStockFragment> {
  private final Provider<ReportStockPresenter> reportStockPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportStockFragment_MembersInjector(
      Provider<ReportStockPresenter> reportStockPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportStockPresenterProvider = reportStockPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportStockFragment> create(
      Provider<ReportStockPresenter> reportStockPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportStockFragment_MembersInjector(reportStockPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportStockFragment instance) {
    // Each get() returns a new or a shared object depending on how that provider is bound, so a
    // second injectMembers call on the same fragment may replace both fields.
    instance.reportStockPresenter = reportStockPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectReportStockPresenter(
      ReportStockFragment instance, ReportStockPresenter reportStockPresenter) {
    instance.reportStockPresenter = reportStockPresenter;
  }

  public static void injectGson(ReportStockFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
