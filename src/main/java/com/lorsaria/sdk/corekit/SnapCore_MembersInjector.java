/*
 * Fills the two injectable fields of a SnapCore by assigning them directly, which only works if
 * those fields are reachable from this package. injectMembers pulls one value from each stored
 * provider and hands it to the matching static setter. The setters are public and static so a
 * component can call them with values it resolved itself.
 */
package com.lorsaria.sdk.corekit;

import com.lorsaria.sdk.corekit.internal.analytics.EventAnalytics;
import com.lorsaria.sdk.corekit.internal.usecase.PaymentUsecase;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SnapCore_MembersInjector implements MembersInjector<SnapCore> {
  private final Provider<PaymentUsecase> paymentUsecaseProvider;

  private final Provider<EventAnalytics> eventAnalyticsProvider;

  public SnapCore_MembersInjector(Provider<PaymentUsecase> paymentUsecaseProvider,
      Provider<EventAnalytics> eventAnalyticsProvider) {
    this.paymentUsecaseProvider = paymentUsecaseProvider;
    this.eventAnalyticsProvider = eventAnalyticsProvider;
  }

  public static MembersInjector<SnapCore> create(Provider<PaymentUsecase> paymentUsecaseProvider,
      Provider<EventAnalytics> eventAnalyticsProvider) {
    return new SnapCore_MembersInjector(paymentUsecaseProvider, eventAnalyticsProvider);
  }

  @Override
  public void injectMembers(SnapCore instance) {
    // Payment use case is set before analytics. Each call asks both providers again, so whether
    // the same objects come back depends on how those providers cache.
    injectPaymentUsecase(instance, paymentUsecaseProvider.get());
    injectEventAnalytics(instance, eventAnalyticsProvider.get());
  }

  public static void injectPaymentUsecase(SnapCore instance, PaymentUsecase paymentUsecase) {
    instance.paymentUsecase = paymentUsecase;
  }

  public static void injectEventAnalytics(SnapCore instance, EventAnalytics eventAnalytics) {
    instance.eventAnalytics = eventAnalytics;
  }
}
