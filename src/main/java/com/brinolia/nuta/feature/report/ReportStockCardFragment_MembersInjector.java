/*
 * Dagger members injector that fills ReportStockCardFragment's presenter and Gson fields.
 * injectMembers takes one value from each Provider and writes the fields in that order.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportStockCardFragment_MembersInjector
    implements MembersInjector<ReportStockCardFragment> {
  /**
   * Queried only inside injectMembers, so creating the injector builds no presenter.
   */
  private final Provider<ReportStockCardPresenter> reportStockCardPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportStockCardFragment_MembersInjector(
      Provider<ReportStockCardPresenter> reportStockCardPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportStockCardPresenterProvider = reportStockCardPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportStockCardFragment> create(
      Provider<ReportStockCardPresenter> reportStockCardPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportStockCardFragment_MembersInjector(reportStockCardPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportStockCardFragment instance) {
    // If the presenter Provider throws, Gson is never fetched and the gson field keeps its prior
    // value.
    injectReportStockCardPresenter(instance, reportStockCardPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectReportStockCardPresenter(ReportStockCardFragment instance,
      ReportStockCardPresenter reportStockCardPresenter) {
    instance.reportStockCardPresenter = reportStockCardPresenter;
  }

  /**
   * Static setter that can be used on its own; it changes only the gson field and leaves the
   * presenter as it was.
   */
  public static void injectGson(ReportStockCardFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
