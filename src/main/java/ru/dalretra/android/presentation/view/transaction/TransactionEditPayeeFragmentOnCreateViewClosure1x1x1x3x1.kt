/*
 * No-argument function reference that calls l0(false, false) on the TransactionEditPayeeFragment
 * held as its receiver, the same call the payee-selection reference makes after storing its item.
 */
package ru.dalretra.android.presentation.view.transaction

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TransactionEditPayeeFragment

internal class TransactionEditPayeeFragmentOnCreateViewClosure1x1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as TransactionEditPayeeFragment).l0(false, false)
    }
}
