/*
 * Assigns the vmFactory field of a DirectDebitActivity after it has been created, through Dagger's
 * MembersInjector. injectMembers fetches a ViewModelProvider.Factory from its provider and
 * delegates to the static injectVmFactory, which can also be called on its own.
 */
package com.lorsaria.sdk.uikit.internal.presentation.directdebit;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectDebitActivity_MembersInjector implements MembersInjector<DirectDebitActivity> {
  private final Provider<ViewModelProvider.Factory> vmFactoryProvider;

  public DirectDebitActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<DirectDebitActivity> create(
      Provider<ViewModelProvider.Factory> vmFactoryProvider) {
    return new DirectDebitActivity_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(DirectDebitActivity instance) {
    // There is one provider lookup per injected activity, and the provider's scope decides whether
    // factories are shared.
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  public static void injectVmFactory(DirectDebitActivity instance,
      ViewModelProvider.Factory vmFactory) {
    // Direct field write with no null check; the field must be reachable from this package.
    instance.vmFactory = vmFactory;
  }
}
