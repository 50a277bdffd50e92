/*
 * Fills the viewModelFactory field of a ConvenienceStoreActivity from a provider of
 * ViewModelProvider.Factory. injectMembers takes one factory from the provider on each call and
 * passes it to the static injectViewModelFactory, which assigns the field.
 */
package com.lorsaria.sdk.uikit.internal.presentation.conveniencestore;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConvenienceStoreActivity_MembersInjector implements MembersInjector<ConvenienceStoreActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ConvenienceStoreActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ConvenienceStoreActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ConvenienceStoreActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ConvenienceStoreActivity instance) {
    // The provider is consulted anew on every injection. Before this runs, the activity's field
    // holds whatever it held before.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ConvenienceStoreActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // The field is written directly, not through a setter, so viewModelFactory has to stay visible
    // to this package. Making it private would break this line.
    instance.viewModelFactory = viewModelFactory;
  }
}
