/*
 * Sets a ReportCategoryPhoneFragment's reportCategoryPresenter and gson fields. The presenter type
 * comes from the report package, so this phone fragment shares its presenter class with that
 * package. The constructor stores two providers, create wraps the constructor, and injectMembers
 * pulls one value from each.
 */
package com.brinolia.nuta.feature.reportphone;

import com.google.gson.Gson;
import com.brinolia.nuta.feature.report.ReportCategoryPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportCategoryPhoneFragment_MembersInjector
    implements MembersInjector<ReportCategoryPhoneFragment> {
  private final Provider<ReportCategoryPresenter> reportCategoryPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportCategoryPhoneFragment_MembersInjector(
      Provider<ReportCategoryPresenter> reportCategoryPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportCategoryPresenterProvider = reportCategoryPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportCategoryPhoneFragment> create(
      Provider<ReportCategoryPresenter> reportCategoryPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportCategoryPhoneFragment_MembersInjector(
        reportCategoryPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportCategoryPhoneFragment instance) {
    // Presenter before Gson, each taken fresh from its provider. The static
    // injectReportCategoryPresenter and injectGson below set the same fields one at a time from
    // values the caller supplies.
    instance.reportCategoryPresenter = reportCategoryPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectReportCategoryPresenter(
      ReportCategoryPhoneFragment instance,
      ReportCategoryPresenter reportCategoryPresenter) {
    instance.reportCategoryPresenter = reportCategoryPresenter;
  }

  public static void injectGson(
      ReportCategoryPhoneFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
