/*
 * Produces the SnapRepository from a SnapApi: get() resolves the API and hands it to the module
 * method, rejecting a null result. Nothing is cached here. In the component both this factory and
 * the SnapApi provider are memoized, so the first get() builds the whole Snap stack (client,
 * Retrofit, API) and later calls reuse it.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.data.repository.SnapRepository;
import com.lorsaria.sdk.corekit.internal.network.restapi.SnapApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoryModule_ProvideSnapRepositoryFactory implements Factory<SnapRepository> {
  private final RepositoryModule module;

  private final Provider<SnapApi> snapApiProvider;

  public RepositoryModule_ProvideSnapRepositoryFactory(RepositoryModule module,
      Provider<SnapApi> snapApiProvider) {
    this.module = module;
    this.snapApiProvider = snapApiProvider;
  }

  @Override
  public SnapRepository get() {
    return provideSnapRepository(module, snapApiProvider.get());
  }

  public static RepositoryModule_ProvideSnapRepositoryFactory create(RepositoryModule module,
      Provider<SnapApi> snapApiProvider) {
    return new RepositoryModule_ProvideSnapRepositoryFactory(module, snapApiProvider);
  }

  public static SnapRepository provideSnapRepository(RepositoryModule instance, SnapApi snapApi) {
    return Preconditions.checkNotNullFromProvides(instance.provideSnapRepository(snapApi));
  }
}
