/*
 * Injects a ReportAccountPhoneFragment with a ReportAccountPresenter, imported from the report
 * package, and a Gson. The phone fragment reuses that presenter type rather than one of its own.
 * injectMembers reads both providers, presenter first, while the static inject methods set one
 * field each from a value given directly.
 */
package com.brinolia.nuta.feature.reportphone;

import com.google.gson.Gson;
import com.brinolia.nuta.feature.report.ReportAccountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportAccountPhoneFragment_MembersInjector
    implements MembersInjector<ReportAccountPhoneFragment> {
  private final Provider<ReportAccountPresenter> reportAccountPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportAccountPhoneFragment_MembersInjector(
      Provider<ReportAccountPresenter> reportAccountPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportAccountPresenterProvider = reportAccountPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportAccountPhoneFragment> create(
      Provider<ReportAccountPresenter> reportAccountPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportAccountPhoneFragment_MembersInjector(
        reportAccountPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportAccountPhoneFragment instance) {
    // Each call fetches anew from both providers, so whether repeated injection swaps the
    // presenter depends on how it is bound.
    instance.reportAccountPresenter = reportAccountPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectReportAccountPresenter(
      ReportAccountPhoneFragment instance,
      ReportAccountPresenter reportAccountPresenter) {
    instance.reportAccountPresenter = reportAccountPresenter;
  }

  public static void injectGson(
      ReportAccountPhoneFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
