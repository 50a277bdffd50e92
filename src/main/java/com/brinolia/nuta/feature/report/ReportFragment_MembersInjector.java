/*
 * Dagger members injector with a single dependency: injectMembers reads one ReportPresenter from
 * its Provider and stores it in the fragment's reportPresenter field.
 */
package com.brinolia.nuta.feature.report;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportFragment_MembersInjector implements MembersInjector<ReportFragment> {
  private final Provider<ReportPresenter> reportPresenterProvider;

  public ReportFragment_MembersInjector(Provider<ReportPresenter> reportPresenterProvider) {
    this.reportPresenterProvider = reportPresenterProvider;
  }

  public static MembersInjector<ReportFragment> create(
      Provider<ReportPresenter> reportPresenterProvider) {
    return new ReportFragment_MembersInjector(reportPresenterProvider);
  }

  @Override
  public void injectMembers(ReportFragment instance) {
    injectReportPresenter(instance, reportPresenterProvider.get());
  }

  /**
   * Writes the field directly with no null check, so a null presenter from the caller is kept as
   * given.
   */
  public static void injectReportPresenter(ReportFragment instance,
      ReportPresenter reportPresenter) {
    instance.reportPresenter = reportPresenter;
  }
}
