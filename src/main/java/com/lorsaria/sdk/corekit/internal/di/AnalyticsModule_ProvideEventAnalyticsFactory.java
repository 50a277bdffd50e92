/*
 * Supplies EventAnalytics by getting a MixpanelTracker from its provider and passing it to the
 * module's provideEventAnalytics. The factory itself keeps nothing between calls; the component
 * wraps it in DoubleCheck so that one instance is shared.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.analytics.EventAnalytics;
import com.lorsaria.sdk.corekit.internal.analytics.MixpanelTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsModule_ProvideEventAnalyticsFactory implements Factory<EventAnalytics> {
  private final AnalyticsModule module;

  private final Provider<MixpanelTracker> mixpanelTrackerProvider;

  public AnalyticsModule_ProvideEventAnalyticsFactory(AnalyticsModule module,
      Provider<MixpanelTracker> mixpanelTrackerProvider) {
    this.module = module;
    this.mixpanelTrackerProvider = mixpanelTrackerProvider;
  }

  @Override
  public EventAnalytics get() {
    return provideEventAnalytics(module, mixpanelTrackerProvider.get());
  }

  public static AnalyticsModule_ProvideEventAnalyticsFactory create(AnalyticsModule module,
      Provider<MixpanelTracker> mixpanelTrackerProvider) {
    return new AnalyticsModule_ProvideEventAnalyticsFactory(module, mixpanelTrackerProvider);
  }

  public static EventAnalytics provideEventAnalytics(AnalyticsModule instance,
      MixpanelTracker mixPanelTracker) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null is never handed on.
    return Preconditions.checkNotNullFromProvides(instance.provideEventAnalytics(mixPanelTracker));
  }
}
