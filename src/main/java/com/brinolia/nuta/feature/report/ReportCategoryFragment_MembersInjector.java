/*
 * Dagger members injector for ReportCategoryFragment. It keeps Providers for the presenter and for
 * Gson, and injectMembers assigns one value from each to the fragment's fields, presenter before
 * Gson.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportCategoryFragment_MembersInjector
    implements MembersInjector<ReportCategoryFragment> {
  private final Provider<ReportCategoryPresenter> reportCategoryPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportCategoryFragment_MembersInjector(
      Provider<ReportCategoryPresenter> reportCategoryPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportCategoryPresenterProvider = reportCategoryPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportCategoryFragment> create(
      Provider<ReportCategoryPresenter> reportCategoryPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportCategoryFragment_MembersInjector(reportCategoryPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportCategoryFragment instance) {
    injectReportCategoryPresenter(instance, reportCategoryPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  /**
   * Static, so a caller can set this one field with a value it already holds. The field is written
   * directly, so it must be visible in this package, and a null instance throws
   * NullPointerException.
   */
  public static void injectReportCategoryPresenter(ReportCategoryFragment instance,
      ReportCategoryPresenter reportCategoryPresenter) {
    instance.reportCategoryPresenter = reportCategoryPresenter;
  }

  public static void injectGson(ReportCategoryFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
