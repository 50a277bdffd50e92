/*
 * Dagger members injector that fills a ReportAccountFragment's presenter and Gson fields from two
 * Providers held since construction. injectMembers pulls one value from each Provider per call,
 * presenter first, and hands each value to a static setter that writes the field directly.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportAccountFragment_MembersInjector implements MembersInjector<ReportAccountFragment> {
  /**
   * Read once per injectMembers call; whether that yields a fresh presenter depends on the binding
   * behind this Provider.
   */
  private final Provider<ReportAccountPresenter> reportAccountPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportAccountFragment_MembersInjector(
      Provider<ReportAccountPresenter> reportAccountPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportAccountPresenterProvider = reportAccountPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportAccountFragment> create(
      Provider<ReportAccountPresenter> reportAccountPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ReportAccountFragment_MembersInjector(reportAccountPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportAccountFragment instance) {
    injectReportAccountPresenter(instance, reportAccountPresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectReportAccountPresenter(ReportAccountFragment instance,
      ReportAccountPresenter reportAccountPresenter) {
    instance.reportAccountPresenter = reportAccountPresenter;
  }

  public static void injectGson(ReportAccountFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
