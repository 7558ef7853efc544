/*
 * Supplies the AppCompatActivity given to its constructor; every request returns that same
 * instance.
 */
package ru.dalretra.android.viper.di.modules

import androidx.appcompat.app.AppCompatActivity

import dagger.Module
import dagger.Provides

@Module
class ActivityModule constructor(private val activity: AppCompatActivity) {
    @Provides
    fun provideActivity(): AppCompatActivity {
        return activity
    }
}
