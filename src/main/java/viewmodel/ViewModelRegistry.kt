/*
 * Holds one object per exact runtime class in a shared map, so lookups by a supertype miss; put
 * replaces, get returns null when absent.
 */
package viewmodel

import kotlin.reflect.KClass

object ViewModelRegistry {
    private val viewModels = HashMap<KClass<*>, Any>()
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(viewModelClass: KClass<T>): T? {
        return viewModels[viewModelClass] as T?
    }
    fun put(viewModel: Any) {
        viewModels[viewModel::class] = viewModel
    }
    fun remove(viewModelClass: KClass<*>) {
        viewModels.remove(viewModelClass)
    }
}
