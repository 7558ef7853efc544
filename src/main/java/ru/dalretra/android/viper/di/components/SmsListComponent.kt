/*
 * Activity-scoped component for the SMS list screen that joins the bindings exposed by
 * ApplicationComponent with FragmentActivityModule and SmsListModule.
 */
package ru.dalretra.android.viper.di.components

import dagger.Component

import ru.dalretra.android.viper.base.BaseFragment
import ru.dalretra.android.viper.base.BasePresenter
import ru.dalretra.android.viper.di.annotation.ActivityScope
import ru.dalretra.android.viper.di.modules.FragmentActivityModule
import ru.dalretra.android.viper.di.modules.SmsListModule
import ru.dalretra.android.viper.modules.smslist.SmsListInteractorInput
import ru.dalretra.android.viper.modules.smslist.SmsListRouterInput
import ru.dalretra.android.viper.modules.smslist.SmsListViewInput
import ru.dalretra.android.viper.modules.smslist.SmsListViewOutput

@ActivityScope
@Component(
        dependencies = [ApplicationComponent::class],
        modules = [FragmentActivityModule::class, SmsListModule::class]
)
interface SmsListComponent: FragmentActivityComponent {
    /**
     * The inject targets are generic base types, so their type arguments must match the declared
     * type of the fragment or presenter passed in.
     */
    fun inject(smsListFragment: BaseFragment<SmsListViewOutput>)
    fun inject(smsListPresenter: BasePresenter<SmsListViewInput, SmsListRouterInput, SmsListInteractorInput>)
}
