/*
 * Fills the viewModelFactory field of a BankTransferDetailActivity from a provider of
 * ViewModelProvider.Factory. injectMembers takes one factory from the provider on each call and
 * passes it to the static injectViewModelFactory, which assigns the field.
 */
package com.lorsaria.sdk.uikit.internal.presentation.banktransfer;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BankTransferDetailActivity_MembersInjector implements MembersInjector<BankTransferDetailActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BankTransferDetailActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BankTransferDetailActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BankTransferDetailActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BankTransferDetailActivity instance) {
    // The provider is asked again on every injection. Until this runs, the activity's field keeps
    // whatever value it had before.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(BankTransferDetailActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // The field is assigned directly rather than through a setter, so viewModelFactory must stay
    // visible to this package. Making it private would break this line.
    instance.viewModelFactory = viewModelFactory;
  }
}
