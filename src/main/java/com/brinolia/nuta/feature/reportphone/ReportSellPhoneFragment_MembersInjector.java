/*
 * Injects a ReportSellPhoneFragment with a ReportSellPresenter, imported from the report package,
 * and a Gson instance. injectMembers fills both fields from providers stored at construction. The
 * static inject methods each set one field from a value the caller passes in.
 */
package com.brinolia.nuta.feature.reportphone;

import com.google.gson.Gson;
import com.brinolia.nuta.feature.report.ReportSellPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportSellPhoneFragment_MembersInjector
    implements MembersInjector<ReportSellPhoneFragment> {
  private final Provider<ReportSellPresenter> reportSellPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportSellPhoneFragment_MembersInjector(
      Provider<ReportSellPresenter> reportSellPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportSellPresenterProvider = reportSellPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportSellPhoneFragment> create(
      Provider<ReportSellPresenter> reportSellPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportSellPhoneFragment_MembersInjector(reportSellPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportSellPhoneFragment instance) {
    // Both providers are queried on every call, so reinjecting the fragment may hand it a
    // different presenter or Gson depending on their bindings.
    instance.reportSellPresenter = reportSellPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectReportSellPresenter(
      ReportSellPhoneFragment instance,
      ReportSellPresenter reportSellPresenter) {
    instance.reportSellPresenter = reportSellPresenter;
  }

  public static void injectGson(ReportSellPhoneFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
