/*
 * Builds the PaymentUsecase from three repositories, the client key and an analytics object, all
 * supplied through Providers. Each get() resolves the five Providers in constructor order, hands
 * the values to UsecaseModule.providePaymentUsecase and null-checks what comes back. Nothing is
 * stored between calls, so repeated get() calls re-resolve every dependency and ask the module
 * again each time.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.analytics.EventAnalytics;
import com.lorsaria.sdk.corekit.internal.data.repository.CoreApiRepository;
import com.lorsaria.sdk.corekit.internal.data.repository.MerchantApiRepository;
import com.lorsaria.sdk.corekit.internal.data.repository.SnapRepository;
import com.lorsaria.sdk.corekit.internal.usecase.PaymentUsecase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UsecaseModule_ProvidePaymentUsecaseFactory implements Factory<PaymentUsecase> {
  private final UsecaseModule module;

  private final Provider<SnapRepository> snapRepositoryProvider;

  private final Provider<CoreApiRepository> coreApiRepositoryProvider;

  private final Provider<MerchantApiRepository> merchantApiRepositoryProvider;

  /**
   * The client key arrives as a Provider<String>, the same type the merchant interceptor factory
   * takes. Because the value is read at get() time, the use case is built with whatever the
   * provider returns at that moment.
   */
  private final Provider<String> clientKeyProvider;

  private final Provider<EventAnalytics> eventAnalyticsProvider;

  public UsecaseModule_ProvidePaymentUsecaseFactory(UsecaseModule module,
      Provider<SnapRepository> snapRepositoryProvider,
      Provider<CoreApiRepository> coreApiRepositoryProvider,
      Provider<MerchantApiRepository> merchantApiRepositoryProvider,
      Provider<String> clientKeyProvider, Provider<EventAnalytics> eventAnalyticsProvider) {
    this.module = module;
    this.snapRepositoryProvider = snapRepositoryProvider;
    this.coreApiRepositoryProvider = coreApiRepositoryProvider;
    this.merchantApiRepositoryProvider = merchantApiRepositoryProvider;
    this.clientKeyProvider = clientKeyProvider;
    this.eventAnalyticsProvider = eventAnalyticsProvider;
  }

  @Override
  public PaymentUsecase get() {
    // If any Provider throws, the module is never called and no use case is produced; the
    // exception propagates out of get().
    return providePaymentUsecase(module, snapRepositoryProvider.get(), coreApiRepositoryProvider.get(), merchantApiRepositoryProvider.get(), clientKeyProvider.get(), eventAnalyticsProvider.get());
  }

  public static UsecaseModule_ProvidePaymentUsecaseFactory create(UsecaseModule module,
      Provider<SnapRepository> snapRepositoryProvider,
      Provider<CoreApiRepository> coreApiRepositoryProvider,
      Provider<MerchantApiRepository> merchantApiRepositoryProvider,
      Provider<String> clientKeyProvider, Provider<EventAnalytics> eventAnalyticsProvider) {
    return new UsecaseModule_ProvidePaymentUsecaseFactory(module, snapRepositoryProvider, coreApiRepositoryProvider, merchantApiRepositoryProvider, clientKeyProvider, eventAnalyticsProvider);
  }

  public static PaymentUsecase providePaymentUsecase(UsecaseModule module,
      SnapRepository snapRepository, CoreApiRepository coreApiRepository,
      MerchantApiRepository merchantApiRepository, String clientKey,
      EventAnalytics eventAnalytics) {
    return Preconditions.checkNotNullFromProvides(module.providePaymentUsecase(snapRepository, coreApiRepository, merchantApiRepository, clientKey, eventAnalytics));
  }
}
