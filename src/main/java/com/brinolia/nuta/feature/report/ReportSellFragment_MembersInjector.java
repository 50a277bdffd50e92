/*
 * Dagger members injector that gives a ReportSellFragment its presenter and its Gson, each pulled
 * from a Provider in injectMembers, presenter first.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportSellFragment_MembersInjector implements MembersInjector<ReportSellFragment> {
  /**
   * Final and set once, so every injection by this injector uses the same presenter source.
   */
  private final Provider<ReportSellPresenter> reportSellPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportSellFragment_MembersInjector(
      Provider<ReportSellPresenter> reportSellPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportSellPresenterProvider = reportSellPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportSellFragment> create(
      Provider<ReportSellPresenter> reportSellPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportSellFragment_MembersInjector(reportSellPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportSellFragment instance) {
    injectReportSellPresenter(instance, reportSellPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Assigns the fragment field directly. The field cannot be private, because this code in the
   * same package writes to it.
   */
  public static void injectReportSellPresenter(ReportSellFragment instance,
      ReportSellPresenter reportSellPresenter) {
    instance.reportSellPresenter = reportSellPresenter;
  }

  public static void injectGson(ReportSellFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
