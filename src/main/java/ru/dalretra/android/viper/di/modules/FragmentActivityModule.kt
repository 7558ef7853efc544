/*
 * Supplies the FragmentActivity given to its constructor, so one module instance is tied to one
 * activity.
 */
package ru.dalretra.android.viper.di.modules

import androidx.fragment.app.FragmentActivity

import dagger.Module
import dagger.Provides

@Module
class FragmentActivityModule constructor(val fragmentActivity: FragmentActivity) {
    @Provides
    fun provideFragmentActivity(): FragmentActivity {
        return fragmentActivity
    }
}
