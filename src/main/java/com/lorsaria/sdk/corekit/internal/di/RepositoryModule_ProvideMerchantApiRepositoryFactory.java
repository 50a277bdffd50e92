/*
 * Produces the MerchantApiRepository from a MerchantApi, which comes from the merchant stack that
 * carries the merchant URL and client key. get() resolves the API from its provider and delegates
 * to the module method, and a null result is rejected. The component wraps this factory so the
 * repository is built once and shared by every PaymentUsecase.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.data.repository.MerchantApiRepository;
import com.lorsaria.sdk.corekit.internal.network.restapi.MerchantApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoryModule_ProvideMerchantApiRepositoryFactory implements Factory<MerchantApiRepository> {
  private final RepositoryModule module;

  private final Provider<MerchantApi> merchantApiProvider;

  public RepositoryModule_ProvideMerchantApiRepositoryFactory(RepositoryModule module,
      Provider<MerchantApi> merchantApiProvider) {
    this.module = module;
    this.merchantApiProvider = merchantApiProvider;
  }

  @Override
  public MerchantApiRepository get() {
    return provideMerchantApiRepository(module, merchantApiProvider.get());
  }

  public static RepositoryModule_ProvideMerchantApiRepositoryFactory create(
      RepositoryModule module, Provider<MerchantApi> merchantApiProvider) {
    return new RepositoryModule_ProvideMerchantApiRepositoryFactory(module, merchantApiProvider);
  }

  public static MerchantApiRepository provideMerchantApiRepository(RepositoryModule instance,
      MerchantApi merchantApi) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideMerchantApiRepository(merchantApi));
  }
}
