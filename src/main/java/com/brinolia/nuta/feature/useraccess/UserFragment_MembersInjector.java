/*
 * Puts a UserAccessPresenter into a UserFragment. injectMembers takes one presenter from the
 * provider held since construction and assigns it through the static setter.
 */
package com.brinolia.nuta.feature.useraccess;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserFragment_MembersInjector implements MembersInjector<UserFragment> {
  private final Provider<UserAccessPresenter> userAccessPresenterProvider;

  public UserFragment_MembersInjector(Provider<UserAccessPresenter> userAccessPresenterProvider) {
    this.userAccessPresenterProvider = userAccessPresenterProvider;
  }

  public static MembersInjector<UserFragment> create(
      Provider<UserAccessPresenter> userAccessPresenterProvider) {
    return new UserFragment_MembersInjector(userAccessPresenterProvider);
  }

  @Override
  public void injectMembers(UserFragment instance) {
    // The provider is consulted on every call rather than once, so the presenter set depends on
    // what the provider returns at injection time.
    injectUserAccessPresenter(instance, userAccessPresenterProvider.get());
  }

  public static void injectUserAccessPresenter(
      UserFragment instance, UserAccessPresenter userAccessPresenter) {
    // Overwrites the field directly, with no check on the value passed in.
    instance.userAccessPresenter = userAccessPresenter;
  }
}
