/*
 * Fetches a URL and passes the body, parsed as JSON, to a callback. downloadJson returns at once,
 * and the request runs in a coroutine launched in the caller's scope, so the callback runs on that
 * scope's dispatcher.
 */
package `in`.mellavo.admon.util

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

object DownloadManager {

    /**
     * The client is created on the first download and reused by every later call.
     */
    private val client: HttpClient by lazy {
        HttpClient()
    }

    fun downloadJson(
        scope: CoroutineScope,
        url: String,
        callback: DownloadManagerCallback,
    ) {
        println("mediation log: adsSdk: audioads:  DownloadManager: starting download")
        scope.launch {

            try {
                println("mediation log: adsSdk: audioads:  DownloadManager: inside scope")

                val response: HttpResponse = client.get {
                    url(url)
                }

                val responseBody = response.bodyAsText()

                // A blank body ends the coroutine without calling onSuccess or onFailure, so the
                // caller hears nothing.
                if (responseBody.isBlank()) {
                    println("mediation log: adsSdk: audioads:  DownloadManager: response body is blank responseBody = $responseBody")
                    return@launch
                }
                println("mediation log: adsSdk: audioads:  DownloadManager: responseBody = $responseBody")

                val json = Json.parseToJsonElement(responseBody)

                println("mediation log: adsSdk: audioads:  DownloadManager: DownloadedJson = $json")

                callback.onSuccess(json)
            } catch (e: Exception) {
                println("mediation log: adsSdk: audioads:  DownloadManager: Error downloaded = ${e.message}")
                callback.onFailure(e.message)
            }
        }
    }
}
