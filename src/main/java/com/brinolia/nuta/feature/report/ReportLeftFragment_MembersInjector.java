/*
 * Dagger members injector that gives a ReportLeftFragment its RxBus, taking it from the Provider
 * passed at construction each time injectMembers runs.
 */
package com.brinolia.nuta.feature.report;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportLeftFragment_MembersInjector implements MembersInjector<ReportLeftFragment> {
  private final Provider<RxBus> rxBusProvider;

  public ReportLeftFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ReportLeftFragment> create(Provider<RxBus> rxBusProvider) {
    return new ReportLeftFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(ReportLeftFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * Direct field write; the rxBus field must be reachable from this package for this assignment to
   * compile.
   */
  public static void injectRxBus(ReportLeftFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
