/*
 * Dagger component scoped per activity that can use the bindings ApplicationComponent exposes, and
 * returns the AppCompatActivity held by ActivityModule.
 */
package ru.dalretra.android.viper.di.components

import androidx.appcompat.app.AppCompatActivity

import dagger.Component

import ru.dalretra.android.viper.di.annotation.ActivityScope
import ru.dalretra.android.viper.di.modules.ActivityModule

@ActivityScope
@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class])
interface ActivityComponent {
    fun activity(): AppCompatActivity
}
