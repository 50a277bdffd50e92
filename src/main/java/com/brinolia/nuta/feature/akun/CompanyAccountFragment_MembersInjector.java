/*
 * Hands a CompanyAccountFragment its ProfilePresenter after the fragment is built. injectMembers
 * takes one presenter from the stored provider, and the static injectProfilePresenter writes it
 * straight into the fragment's field.
 */
package com.brinolia.nuta.feature.akun;

import com.brinolia.nuta.feature.profile.ProfilePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompanyAccountFragment_MembersInjector implements MembersInjector<CompanyAccountFragment> {
  private final Provider<ProfilePresenter> profilePresenterProvider;

  public CompanyAccountFragment_MembersInjector(
      Provider<ProfilePresenter> profilePresenterProvider) {
    this.profilePresenterProvider = profilePresenterProvider;
  }

  public static MembersInjector<CompanyAccountFragment> create(
      Provider<ProfilePresenter> profilePresenterProvider) {
    return new CompanyAccountFragment_MembersInjector(profilePresenterProvider);
  }

  @Override
  public void injectMembers(CompanyAccountFragment instance) {
    // The provider is asked again on each call, so a second injection may set a different
    // presenter, depending on how the provider is bound.
    injectProfilePresenter(instance, profilePresenterProvider.get());
  }

  public static void injectProfilePresenter(CompanyAccountFragment instance,
      ProfilePresenter profilePresenter) {
    instance.profilePresenter = profilePresenter;
  }
}
