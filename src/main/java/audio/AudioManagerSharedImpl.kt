package audio

import app.jsengine.JsEngine

class AudioManagerSharedImpl(private val jsEngine: JsEngine) : AudioManagerShared
