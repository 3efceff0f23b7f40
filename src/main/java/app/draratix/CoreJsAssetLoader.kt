package app.draratix

import kotlinx.coroutines.withContext

// Inputs: owning FileExistsChecker.
// Yields: the JS-core text, from the cached file when present, otherwise from the asset "sdk_core.min.js".
class CoreJsAssetLoader(private val owner: FileExistsChecker) {

    suspend fun load(): String {
        val filename = "sdk_core.min.js"
        // The cached file wins when present.
        return if (owner.fileExists()) {
            withContext(owner.ioDispatcher) {
                FileTextReader(owner).readText()
            } ?: readAsset(filename)
        } else {
            readAsset(filename)
        }
    }

    /**
     * AssetManager.open throws if the asset is missing.
     */
    private fun readAsset(filename: String): String =
        owner.applicationContext.assets.open(filename)
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
}
