/*
 * Sets the viewModel field of a WalletActivity to a WalletViewModel taken straight from a
 * provider, rather than to a ViewModelProvider.Factory as in the other activities. injectMembers
 * resolves the provider once per call and delegates to the static injectViewModel.
 */
package com.lorsaria.sdk.uikit.internal.presentation.ewallet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WalletActivity_MembersInjector implements MembersInjector<WalletActivity> {
  private final Provider<WalletViewModel> viewModelProvider;

  public WalletActivity_MembersInjector(Provider<WalletViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<WalletActivity> create(
      Provider<WalletViewModel> viewModelProvider) {
    return new WalletActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(WalletActivity instance) {
    // Each injection asks the provider again, so an unscoped provider gives every activity its own
    // view model.
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(WalletActivity instance, WalletViewModel viewModel) {
    // Direct field write with no null check; the field must be reachable from this package.
    instance.viewModel = viewModel;
  }
}
