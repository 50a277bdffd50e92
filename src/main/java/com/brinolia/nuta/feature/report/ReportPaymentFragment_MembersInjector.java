/*
 * Dagger members injector that sets a ReportPaymentFragment's presenter and Gson fields. The two
 * Providers are fixed at construction, and each is read once per injectMembers call.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportPaymentFragment_MembersInjector
    implements MembersInjector<ReportPaymentFragment> {
  private final Provider<ReportPaymentPresenter> reportPaymentPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportPaymentFragment_MembersInjector(
      Provider<ReportPaymentPresenter> reportPaymentPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportPaymentPresenterProvider = reportPaymentPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportPaymentFragment> create(
      Provider<ReportPaymentPresenter> reportPaymentPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportPaymentFragment_MembersInjector(reportPaymentPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportPaymentFragment instance) {
    // The presenter is fetched and stored before Gson, so if the Gson Provider throws, the
    // presenter field has already been set.
    injectReportPaymentPresenter(instance, reportPaymentPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectReportPaymentPresenter(ReportPaymentFragment instance,
      ReportPaymentPresenter reportPaymentPresenter) {
    instance.reportPaymentPresenter = reportPaymentPresenter;
  }

  /**
   * Lets a caller put any Gson instance into the fragment without going through a Provider.
   */
  public static void injectGson(ReportPaymentFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
