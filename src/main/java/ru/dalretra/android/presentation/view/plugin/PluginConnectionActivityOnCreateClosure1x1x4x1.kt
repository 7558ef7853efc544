/*
 * A no-argument function object that closes the PluginConnectionActivity held as its receiver.
 */
package ru.dalretra.android.presentation.view.plugin

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PluginConnectionActivityOnCreateClosure1x1x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver cast throws ClassCastException for any other receiver type.
     */
    override fun invoke() {
        (receiver as PluginConnectionActivity).finish()
    }
}
