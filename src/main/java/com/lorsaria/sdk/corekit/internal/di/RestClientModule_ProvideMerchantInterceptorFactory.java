/*
 * Supplies a MerchantInterceptor by reading the client key from a String Provider at each get()
 * call and handing it to RestClientModule. A null interceptor from the module is rejected with a
 * NullPointerException.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.network.MerchantInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestClientModule_ProvideMerchantInterceptorFactory implements Factory<MerchantInterceptor> {
  private final RestClientModule module;

  /**
   * Which String binding feeds this provider is settled by whoever calls create(). This class only
   * forwards to the module whatever value get() returns, null included.
   */
  private final Provider<String> clientKeyProvider;

  public RestClientModule_ProvideMerchantInterceptorFactory(RestClientModule module,
      Provider<String> clientKeyProvider) {
    this.module = module;
    this.clientKeyProvider = clientKeyProvider;
  }

  @Override
  public MerchantInterceptor get() {
    return provideMerchantInterceptor(module, clientKeyProvider.get());
  }

  public static RestClientModule_ProvideMerchantInterceptorFactory create(RestClientModule module,
      Provider<String> clientKeyProvider) {
    return new RestClientModule_ProvideMerchantInterceptorFactory(module, clientKeyProvider);
  }

  public static MerchantInterceptor provideMerchantInterceptor(RestClientModule module,
      String clientKey) {
    return Preconditions.checkNotNullFromProvides(module.provideMerchantInterceptor(clientKey));
  }
}
