/*
 * Fills the viewModelFactory field of a DeepLinkActivity after it has been created, using Dagger's
 * MembersInjector contract. injectMembers pulls one ViewModelProvider.Factory from the stored
 * provider per call and passes it to the static injectViewModelFactory, which can also be used
 * directly with a factory already in hand.
 */
package com.lorsaria.sdk.uikit.internal.presentation.ewallet;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkActivity_MembersInjector implements MembersInjector<DeepLinkActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public DeepLinkActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<DeepLinkActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new DeepLinkActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(DeepLinkActivity instance) {
    // There is one provider lookup per injected activity, and the provider's scope decides whether
    // the factory is shared.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(DeepLinkActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Plain field write with no null check, so the field must be visible from this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
