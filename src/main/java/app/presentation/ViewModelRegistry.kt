/*
 * Holds a JS engine, a coroutine scope and a string-keyed map of view models that keeps insertion
 * order.
 */
package app.presentation

import app.jsengine.JsEngine
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope

class ViewModelRegistry(val jsEngine: JsEngine, val coroutineScope: CoroutineScope) :
    PresenterFactory {

    init {
        LinkedHashMap<String, Any>()
    }

    val viewModels = LinkedHashMap<String, Any>()

}
