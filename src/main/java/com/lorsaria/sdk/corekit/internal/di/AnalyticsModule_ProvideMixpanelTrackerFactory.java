/*
 * Builds a MixpanelTracker from the application Context. get() resolves the context from its
 * provider, and the static provideMixpanelTracker passes it to the module method and rejects a
 * null result. In the component the context provider returns the one Context given to the builder,
 * and this factory is wrapped so the tracker is built once per component.
 */
package com.lorsaria.sdk.corekit.internal.di;

import android.content.Context;

import com.lorsaria.sdk.corekit.internal.analytics.MixpanelTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsModule_ProvideMixpanelTrackerFactory implements Factory<MixpanelTracker> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideMixpanelTrackerFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MixpanelTracker get() {
    return provideMixpanelTracker(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvideMixpanelTrackerFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideMixpanelTrackerFactory(module, contextProvider);
  }

  public static MixpanelTracker provideMixpanelTracker(AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMixpanelTracker(context));
  }
}
