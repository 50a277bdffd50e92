/*
 * Assigns the vmFactory field of a UobPaymentActivity after it has been created, through Dagger's
 * MembersInjector. injectMembers pulls a ViewModelProvider.Factory from its provider and hands it
 * to the static injectVmFactory, which can also be called directly.
 */
package com.lorsaria.sdk.uikit.internal.presentation.directdebit;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UobPaymentActivity_MembersInjector implements MembersInjector<UobPaymentActivity> {
  private final Provider<ViewModelProvider.Factory> vmFactoryProvider;

  public UobPaymentActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<UobPaymentActivity> create(
      Provider<ViewModelProvider.Factory> vmFactoryProvider) {
    return new UobPaymentActivity_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(UobPaymentActivity instance) {
    // The provider is looked up once per injected activity, and its scope decides whether the
    // factory is shared across activities.
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  public static void injectVmFactory(UobPaymentActivity instance,
      ViewModelProvider.Factory vmFactory) {
    // Direct field write with no null check; the field must be visible from this package.
    instance.vmFactory = vmFactory;
  }
}
