/*
 * Activity-scoped component that depends on ApplicationComponent and returns the FragmentActivity
 * from FragmentActivityModule; the screen components extend it to inherit that accessor.
 */
package ru.dalretra.android.viper.di.components

import androidx.fragment.app.FragmentActivity

import dagger.Component

import ru.dalretra.android.viper.di.annotation.ActivityScope
import ru.dalretra.android.viper.di.modules.FragmentActivityModule

@ActivityScope
@Component(dependencies = [ApplicationComponent::class], modules = [FragmentActivityModule::class])
interface FragmentActivityComponent {
    fun fragmentActivity(): FragmentActivity
}
