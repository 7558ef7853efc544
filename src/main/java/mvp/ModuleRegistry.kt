/*
 * Keeps modules in a static map by integer key, with a counter and bundle key like
 * BasePresenter's; null removes the entry.
 */
package mvp

abstract class ModuleRegistry {

    companion object {
        var counter = 0
        val counterKey = "BaseModuleCounterKey"
        private val modules = HashMap<Int, ModuleRegistry>()
        fun putModule(key: Int, module: ModuleRegistry?) {
            if (module != null) {
                modules[key] = module
            } else {
                modules.remove(key)
            }
        }

        fun getModule(key: Int) = modules[key]
    }

}
