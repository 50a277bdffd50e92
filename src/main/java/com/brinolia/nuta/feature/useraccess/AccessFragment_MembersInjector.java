/*
 * Puts a UserAccessPresenter into an AccessFragment. injectMembers gets one presenter from the
 * stored provider and writes it through the static setter, so both paths end in the same field
 * assignment.
 */
package com.brinolia.nuta.feature.useraccess;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessFragment_MembersInjector implements MembersInjector<AccessFragment> {
  private final Provider<UserAccessPresenter> userAccessPresenterProvider;

  public AccessFragment_MembersInjector(
      Provider<UserAccessPresenter> userAccessPresenterProvider) {
    this.userAccessPresenterProvider = userAccessPresenterProvider;
  }

  public static MembersInjector<AccessFragment> create(
      Provider<UserAccessPresenter> userAccessPresenterProvider) {
    return new AccessFragment_MembersInjector(userAccessPresenterProvider);
  }

  @Override
  public void injectMembers(AccessFragment instance) {
    // One provider lookup per injection. Whether two fragments end up sharing a presenter depends
    // entirely on the provider passed in.
    injectUserAccessPresenter(instance, userAccessPresenterProvider.get());
  }

  public static void injectUserAccessPresenter(
      AccessFragment instance, UserAccessPresenter userAccessPresenter) {
    // Direct field write, so the field must be visible within this package; earlier values are
    // replaced.
    instance.userAccessPresenter = userAccessPresenter;
  }
}
