/*
 * Defines a javax.inject scope annotation that is retained at runtime.
 */
package ru.dalretra.android.viper.di.annotation

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
