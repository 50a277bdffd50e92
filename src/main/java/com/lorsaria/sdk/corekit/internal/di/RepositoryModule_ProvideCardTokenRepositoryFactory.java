/*
 * Produces the CoreApiRepository. get() takes a CoreApi from its provider and passes it to the
 * module's provideCardTokenRepository; a null result raises NullPointerException. In the component
 * the CoreApi provider is memoized and this factory is wrapped in DoubleCheck, so one repository
 * serves the whole component.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.data.repository.CoreApiRepository;
import com.lorsaria.sdk.corekit.internal.network.restapi.CoreApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoryModule_ProvideCardTokenRepositoryFactory implements Factory<CoreApiRepository> {
  private final RepositoryModule module;

  private final Provider<CoreApi> coreApiProvider;

  public RepositoryModule_ProvideCardTokenRepositoryFactory(RepositoryModule module,
      Provider<CoreApi> coreApiProvider) {
    this.module = module;
    this.coreApiProvider = coreApiProvider;
  }

  @Override
  public CoreApiRepository get() {
    return provideCardTokenRepository(module, coreApiProvider.get());
  }

  public static RepositoryModule_ProvideCardTokenRepositoryFactory create(RepositoryModule module,
      Provider<CoreApi> coreApiProvider) {
    return new RepositoryModule_ProvideCardTokenRepositoryFactory(module, coreApiProvider);
  }

  // Static so that a caller already holding a CoreApi can skip the provider lookup.
  public static CoreApiRepository provideCardTokenRepository(RepositoryModule instance,
      CoreApi cardTokenApi) {
    return Preconditions.checkNotNullFromProvides(instance.provideCardTokenRepository(cardTokenApi));
  }
}
