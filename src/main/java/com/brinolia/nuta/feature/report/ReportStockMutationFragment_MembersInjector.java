/*
 * Sets a ReportStockMutationFragment's ReportStockMutationPresenter and Gson fields from two
 * providers fixed at construction. The static create is only a shorthand for the constructor.
 * injectMembers fills both fields in one call. The two static inject methods each assign one field
 * directly, which suits a caller that already has the object and wants to skip the providers.
 */
package com.brinolia.nuta.feature.report;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportStockMutationFragment_MembersInjector
    implements MembersInjector<ReportStockMutationFragment> {
  private final Provider<ReportStockMutationPresenter> reportStockMutationPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ReportStockMutationFragment_MembersInjector(
      Provider<ReportStockMutationPresenter> reportStockMutationPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.reportStockMutationPresenterProvider = reportStockMutationPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ReportStockMutationFragment> create(
      Provider<ReportStockMutationPresenter> reportStockMutationPresenterProvider,
      Provider<Gson> gsonProvider) {
    // Neither provider is read here. Values are only fetched once injectMembers runs, so building
    // the injector has no side effect on the graph.
    return new ReportStockMutationFragment_MembersInjector(
        reportStockMutationPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ReportStockMutationFragment instance) {
    // The presenter field is written before the Gson field. Each assignment asks its provider anew
    // rather than reusing an earlier value.
    instance.reportStockMutationPresenter = reportStockMutationPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectReportStockMutationPresenter(
      ReportStockMutationFragment instance,
      ReportStockMutationPresenter reportStockMutationPresenter) {
    instance.reportStockMutationPresenter = reportStockMutationPresenter;
  }

  public static void injectGson(ReportStockMutationFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
