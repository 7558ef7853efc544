package delegates

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate that holds its value through a weak reference, so that a presenter or an
 * interactor does not keep its view or output alive.
 */
class DelegateFactory<T>(value: T? = null) : ReadWriteProperty<Any?, T?> {
    private var reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }

    companion object {
        fun <T> create(value: T? = null): DelegateFactory<T> = DelegateFactory(value)

        fun <T> createDelegate(): DelegateFactory<T> = DelegateFactory()

        fun <T> property(): DelegateFactory<T> = DelegateFactory()
    }
}

fun <T> weak(value: T? = null): DelegateFactory<T> = DelegateFactory(value)
