/*
 * Dagger members injector that fills ReportPurchaseFragment's presenter and Gson fields.
 * injectMembers takes one value from each stored Provider and routes it through the matching
 * static setter.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportPurchaseFragment_MembersInjector
    implements MembersInjector<ReportPurchaseFragment> {
  /**
   * The reference is final, so every injection by one injector draws its presenter from the same
   * source.
   */
  private final Provider<ReportPurchasePresenter> reportPurchasePresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportPurchaseFragment_MembersInjector(
      Provider<ReportPurchasePresenter> reportPurchasePresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportPurchasePresenterProvider = reportPurchasePresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportPurchaseFragment> create(
      Provider<ReportPurchasePresenter> reportPurchasePresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportPurchaseFragment_MembersInjector(reportPurchasePresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportPurchaseFragment instance) {
    injectReportPurchasePresenter(instance, reportPurchasePresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Plain field assignment, static so a caller can set the presenter alone without building an
   * injector.
   */
  public static void injectReportPurchasePresenter(ReportPurchaseFragment instance,
      ReportPurchasePresenter reportPurchasePresenter) {
    instance.reportPurchasePresenter = reportPurchasePresenter;
  }

  /**
   * Same rule as the presenter setter: a direct write with no check on the value.
   */
  public static void injectGson(ReportPurchaseFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
