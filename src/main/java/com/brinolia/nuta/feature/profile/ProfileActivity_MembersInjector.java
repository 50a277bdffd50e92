/*
 * Sets the presenter field on a ProfileActivity that already exists, taking the value from the
 * provider held since construction. The static setter lets a caller assign a presenter it obtained
 * some other way.
 */
package com.brinolia.nuta.feature.profile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<ProfilePresenter> profilePresenterProvider;

  public ProfileActivity_MembersInjector(Provider<ProfilePresenter> profilePresenterProvider) {
    this.profilePresenterProvider = profilePresenterProvider;
  }

  public static MembersInjector<ProfileActivity> create(
      Provider<ProfilePresenter> profilePresenterProvider) {
    return new ProfileActivity_MembersInjector(profilePresenterProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    // Calls get() on every injection, so whether two activities share one presenter depends on the
    // provider's scope.
    injectProfilePresenter(instance, profilePresenterProvider.get());
  }

  public static void injectProfilePresenter(ProfileActivity instance,
      ProfilePresenter profilePresenter) {
    instance.profilePresenter = profilePresenter;
  }
}
