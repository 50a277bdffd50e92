/*
 * Scope annotation for bindings meant to live as long as one activity.
 */
package com.brinolia.nuta.injector.Annotation

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity
