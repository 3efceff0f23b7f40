package app.presentation

import app.jsengine.JsEngine
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope

class ViewModelRegistry(private val jsEngine: JsEngine, private val coroutineScope: CoroutineScope) :
    PresenterFactory {

    init {
        LinkedHashMap<String, Any>()
    }

    /**
     * Insertion-ordered map of view models, empty at construction.
     */
    val viewModels = LinkedHashMap<String, Any>()

}
