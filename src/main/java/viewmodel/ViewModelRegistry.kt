package viewmodel

import kotlin.reflect.KClass

/**
 * Instances are keyed by their runtime class, so putting a second instance of the same class
 * replaces the first.
 */
object ViewModelRegistry {
    private val viewModels = HashMap<KClass<*>, Any>()
    operator fun get(viewModelClass: KClass<*>): Any? {
        return viewModels[viewModelClass]
    }
    fun put(viewModel: Any) {
        viewModels[viewModel::class] = viewModel
    }
    fun remove(viewModelClass: KClass<*>) {
        viewModels.remove(viewModelClass)
    }
}
