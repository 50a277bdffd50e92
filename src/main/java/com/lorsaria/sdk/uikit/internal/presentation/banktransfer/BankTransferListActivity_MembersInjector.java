/*
 * Fills the viewModelFactory field of a BankTransferListActivity from a provider of
 * ViewModelProvider.Factory. injectMembers takes one factory from the provider on each call and
 * passes it to the static injectViewModelFactory, which assigns the field.
 */
package com.lorsaria.sdk.uikit.internal.presentation.banktransfer;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BankTransferListActivity_MembersInjector implements MembersInjector<BankTransferListActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BankTransferListActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BankTransferListActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BankTransferListActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BankTransferListActivity instance) {
    // A fresh get() on the provider happens for every injection. Until this runs, the activity's
    // field keeps its earlier value.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(BankTransferListActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // This is a direct field write, so viewModelFactory must remain accessible from this package.
    // Making it private would break this assignment.
    instance.viewModelFactory = viewModelFactory;
  }
}
