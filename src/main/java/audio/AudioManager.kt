package audio

import android.content.Context
import app.jsengine.JsEngine

/** Follows the device's audio for the SDK; ApplicationController only constructs it. */
class AudioManager(context: Context, shared: AudioManagerShared, jsEngine: JsEngine)
