/*
 * Puts a HistoryOpenCloseOutletPresenter into the presenter field of an existing
 * HistoryOpenCloseOutletActivity. The single provider is kept from construction and read once per
 * injectMembers call.
 */
package com.brinolia.nuta.feature.closeoutlet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryOpenCloseOutletActivity_MembersInjector
    implements MembersInjector<HistoryOpenCloseOutletActivity> {
  private final Provider<HistoryOpenCloseOutletPresenter> presenterProvider;

  public HistoryOpenCloseOutletActivity_MembersInjector(
      Provider<HistoryOpenCloseOutletPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HistoryOpenCloseOutletActivity> create(
      Provider<HistoryOpenCloseOutletPresenter> presenterProvider) {
    return new HistoryOpenCloseOutletActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HistoryOpenCloseOutletActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Assigns the field directly and replaces any presenter already there, so a second injectMembers
   * call swaps in whatever the provider returns that time.
   */
  public static void injectPresenter(HistoryOpenCloseOutletActivity instance,
      HistoryOpenCloseOutletPresenter presenter) {
    instance.presenter = presenter;
  }
}
