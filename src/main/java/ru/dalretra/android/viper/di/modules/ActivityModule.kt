package ru.dalretra.android.viper.di.modules

import android.support.v7.app.AppCompatActivity

import dagger.Module
import dagger.Provides

/**
 * Hands a caller-supplied activity into the graph; it stays unscoped because it always returns the
 * same held instance.
 */
@Module
class ActivityModule constructor(private val activity: AppCompatActivity) {
    @Provides
    fun provideActivity(): AppCompatActivity {
        return activity
    }
}
