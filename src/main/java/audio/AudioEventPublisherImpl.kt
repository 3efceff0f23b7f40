package audio

import app.jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope

class AudioEventPublisherImpl(private val jsEngine: JsEngine, private val scope: CoroutineScope) : AudioEventPublisher
