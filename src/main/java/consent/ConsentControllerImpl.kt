/*
 * Implements the consent controller, holding its JS engine and coroutine scope privately.
 */
package consent

import app.jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope

class ConsentControllerImpl(private val jsEngine: JsEngine, private val scope: CoroutineScope) : ConsentController
