/*
 * Qualifier marking an injected Context as the application-wide context, kept at runtime.
 */
package com.brinolia.nuta.injector.Annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext
