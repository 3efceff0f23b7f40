/*
 * Stands for one JavaScript view model, named by viewModelIdentifier, and reaches it by building
 * script strings that JsEngine evaluates. setPresenter and setWebViewPresenter register a native
 * object under a generated global name and pass that name to the view model; destroy clears the
 * global and, if an unload function is set, calls it with the identifier. publishEvent turns its
 * data into a JSON argument list.
 */
package app.presentation

import app.jsengine.JsEngine
import app.jsengine.QuackJsEngine
import com.koushikdutta.quack.JavaScriptObject
import com.koushikdutta.quack.QuackContext
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * Allows communications to a ViewModel in the JavaScript Engine
 */
class ViewModelController(
    private val jsEngine: JsEngine,
    override var viewModelIdentifier: String,
    private val unloadFunctionName: String? = null
) :
    EventPublisher {

    /**
     * Global name under which the bound presenter is registered in the JavaScript engine
     */
    private var nativeObjectName = ""

    /**
     * For property "title" this evaluates ViewModelController.getViewModel('id').title; and
     * returns the engine's result.
     */
    override fun getProperty(property: String) = jsEngine.evaluateForResult(
        "ViewModelController.getViewModel('$viewModelIdentifier').$property;"
    )

    override fun destroy() {

        // The cast means destroy works only when the engine is a QuackJsEngine.
        val quackContext: QuackContext? = (jsEngine as QuackJsEngine).quackContext
        val globalObject: JavaScriptObject? = quackContext?.globalObject
        globalObject?.set(nativeObjectName, null)
        // With the factory's unload name this runs ViewModelController.removeViewModel('id');.
        unloadFunctionName?.let { jsEngine.evaluateForResult("$it('$viewModelIdentifier');") }
    }

    override fun publishEvent(eventName: String, data: Map<String, Any?>?): Any? {
        // Null values are dropped before serialising, e.g. {a=1, b=null} becomes [{"a":1}]; a null
        // map is sent as [].
        val filteredMap = data?.filterNot { it.value == null }
        val eventData = if (filteredMap != null) {
            JSONArray().put(JSONObject(filteredMap)).toString()
        } else {
            "[]"
        }
        return jsEngine.evaluateForResult(
            "ViewModelController.publishEvent('${viewModelIdentifier}', '$eventName', $eventData);"
        )
    }

    override fun setPresenter(nativeObject: CoroutineScope) {
        // The name comes from the object's hash code, e.g. DraraTixNative12345. Only the latest
        // name is kept, so destroy clears only the last registered object.
        nativeObjectName = "DraraTixNative${nativeObject.hashCode()}"

        jsEngine.addJavascriptInterface(nativeObjectName, nativeObject).also {
            jsEngine.evaluateForResult("ViewModelController.getViewModel('$viewModelIdentifier').setPresenter($nativeObjectName);")
        }
    }

    override fun setWebViewPresenter(nativeObject: Any) {
        nativeObjectName = "DraraTixNative${nativeObject.hashCode()}"

        jsEngine.addJavascriptInterface(nativeObjectName, nativeObject).also {
            jsEngine.evaluateForResult("ViewModelController.getViewModel('$viewModelIdentifier').setWebViewPresenter($nativeObjectName);")
        }
    }

}
