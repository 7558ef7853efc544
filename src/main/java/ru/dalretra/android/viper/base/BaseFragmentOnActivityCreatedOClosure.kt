/*
 * Wraps a fragment's output property as a mutable property reference. Reads and writes go straight
 * to the receiver's output, while name, owner and signature describe that property on the fragment
 * class.
 */
package ru.dalretra.android.viper.base

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class BaseFragmentOnActivityCreatedOClosure internal constructor(fragment: BaseFragment<*>) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as BaseFragment<*>).output
    }

    override operator fun set(value: Any?) {
        (receiver as BaseFragment<BaseViewOutput>).output = value as BaseViewOutput
    }

    override fun getName(): String {
        return "output"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BaseFragment::class.java)
    }

    override fun getSignature(): String {
        return "getOutput()Lru/dalretra/android/viper/base/BaseViewOutput;"
    }
}
