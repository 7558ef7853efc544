/*
 * Marker type for views; presenters keep one as their weak view.
 */
package ru.dalretra.android.viper.base

interface BaseViewInput
