/*
 * Creates SettingTablePresenter objects from a single Context provider. Each get call takes one
 * Context and constructs a new presenter with it, and create is a static wrapper around the
 * constructor.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingTablePresenter_Factory implements Factory<SettingTablePresenter> {
  private final Provider<Context> contextProvider;

  public SettingTablePresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingTablePresenter get() {
    return new SettingTablePresenter(contextProvider.get());
  }

  public static Factory<SettingTablePresenter> create(Provider<Context> contextProvider) {
    return new SettingTablePresenter_Factory(contextProvider);
  }
}
