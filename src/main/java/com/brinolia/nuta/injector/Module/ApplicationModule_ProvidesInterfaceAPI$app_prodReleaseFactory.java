/*
 * Builds the network API object for dependency injection: each get() call asks the three stored
 * providers for a Context, an OkHttpClient and a Gson, passes them to the module's provider method
 * and returns its result. Nothing is cached here, so every get() runs the module method again;
 * whether the dependencies are shared instances depends on the providers passed in.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvidesInterfaceAPI$app_prodReleaseFactory implements Factory<InterfaceAPI> {
    private final ApplicationModule module;

    private final Provider<Context> contextProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public ApplicationModule_ProvidesInterfaceAPI$app_prodReleaseFactory(ApplicationModule module,
            Provider<Context> contextProvider,
            Provider<OkHttpClient> httpClientProvider,
            Provider<Gson> gsonProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public InterfaceAPI get() {
        // A null from the module method makes checkNotNull throw a NullPointerException with this
        // message, so callers never receive null.
        return Preconditions.checkNotNull(
                module.providesInterfaceAPI$app_prodRelease(contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut for the constructor with the same four arguments.
     */
    public static Factory<InterfaceAPI> create(ApplicationModule module,
            Provider<Context> contextProvider,
            Provider<OkHttpClient> httpClientProvider,
            Provider<Gson> gsonProvider) {
        return new ApplicationModule_ProvidesInterfaceAPI$app_prodReleaseFactory(module, contextProvider, httpClientProvider, gsonProvider);
    }
}
