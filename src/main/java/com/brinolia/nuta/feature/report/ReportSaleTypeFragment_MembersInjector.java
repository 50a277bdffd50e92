/*
 * Dagger members injector for ReportSaleTypeFragment that writes a presenter and a Gson instance
 * into the fragment, taking each from a Provider stored at construction.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportSaleTypeFragment_MembersInjector
    implements MembersInjector<ReportSaleTypeFragment> {
  private final Provider<ReportSaleTypePresenter> reportSaleTypePresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportSaleTypeFragment_MembersInjector(
      Provider<ReportSaleTypePresenter> reportSaleTypePresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportSaleTypePresenterProvider = reportSaleTypePresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportSaleTypeFragment> create(
      Provider<ReportSaleTypePresenter> reportSaleTypePresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportSaleTypeFragment_MembersInjector(reportSaleTypePresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportSaleTypeFragment instance) {
    injectReportSaleTypePresenter(instance, reportSaleTypePresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Needs a non-null fragment, since the assignment dereferences instance. The presenter argument
   * itself may be anything, null included.
   */
  public static void injectReportSaleTypePresenter(ReportSaleTypeFragment instance,
      ReportSaleTypePresenter reportSaleTypePresenter) {
    instance.reportSaleTypePresenter = reportSaleTypePresenter;
  }

  public static void injectGson(ReportSaleTypeFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
