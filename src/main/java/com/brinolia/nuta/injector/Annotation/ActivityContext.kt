/*
 * Qualifier marking an injected Context as the activity's own context.
 */
package com.brinolia.nuta.injector.Annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
