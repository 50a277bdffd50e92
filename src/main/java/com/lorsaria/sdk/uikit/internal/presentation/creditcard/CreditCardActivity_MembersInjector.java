/*
 * Sets the view-model factory field on a CreditCardActivity that already exists, using Dagger's
 * MembersInjector contract. injectMembers asks the held Provider for one factory on each call and
 * passes it to the static injectViewModelFactory. Callers can also call injectViewModelFactory
 * directly with a factory they already hold.
 */
package com.lorsaria.sdk.uikit.internal.presentation.creditcard;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreditCardActivity_MembersInjector implements MembersInjector<CreditCardActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public CreditCardActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CreditCardActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new CreditCardActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CreditCardActivity instance) {
    // The provider is queried once per injected activity, so how the provider is scoped decides
    // whether activities share one factory or each get a new one.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(CreditCardActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // This is a plain field write with no null check, so the activity's field must be visible from
    // this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
