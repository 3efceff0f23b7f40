/*
 * Lets JavaScript running in a JsEngine make native HTTP requests; the controller registers itself
 * with the engine under the name HYPRNativeNetworkController. request launches one coroutine per
 * id on the injected scope. That coroutine parses the JSON configuration, runs performRequest on
 * the IO dispatcher, and answers by evaluating callback('id', {...}) in the engine, with code plus
 * either headers and body or error. Each job is stored by id in a synchronized map so abortRequest
 * can cancel it, and the entry is set to null when the job finishes or is aborted.
 */
package network

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Collections

/**
 * JS API for making native requests from the SDK
 */
internal class NativeNetworkController(
    private val networkController: ConnectionContext,
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NativeNetworkInterface {
    /**
     * Values are nullable, so a finished or aborted id keeps a null entry instead of being
     * removed, and a reused id replaces the earlier job.
     */
    private val jobs: MutableMap<String, Job?> = Collections.synchronizedMap(mutableMapOf<String, Job?>())

    init {
        jsEngine.addJavascriptInterface("HYPRNativeNetworkController", this)
    }

    @RetainMethodSignature // Used by JS, do not remove
    fun abortRequest(id: String) {
        jobs[id]?.cancel()
        jobs[id] = null
    }

    @RetainMethodSignature // Used by JS, do not remove
    fun request(
        id: String,
        url: String,
        body: String?,
        method: String,
        connectionConfiguration: String,
        callback: String
    ) {
        jobs[id] = coroutineScope.launch(ioDispatcher) {
            try {
                DraraTixLog.d("Network request $id to $url with method $method")
                val config: RequestConfig = RequestJson.parseRequestConfig(connectionConfiguration)
                val response = withContext(Dispatchers.IO) {
                    performRequest(url, config, method, networkController, body, readStreamTextSafe)
                }
                if (response is NetworkSuccessResponse) {
                    DraraTixLog.d("Network response returned with ${response.body}")
                    val respObj = JSONObject()
                    RequestJson.putHeaders(respObj, response.headers)

                    respObj.put("code", response.getStatusCode())
                    respObj.put("body", response.body)

                    // For example, callback "onDone" with id "7" evaluates onDone('7', {...});
                    // where the braces hold the JSONObject rendered as text.
                    val successCallback = "$callback('$id', $respObj);"
                    jsEngine.evaluate(successCallback)
                } else if (response is NetworkErrorResponse) {
                    val respObj = JSONObject()
                    respObj.put("code", response.getStatusCode())
                    respObj.put("error", response.errorMessage)

                    val errorCallback = "$callback('$id', $respObj);"
                    jsEngine.evaluate(errorCallback)
                }
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error making request to url: ${e.message}")
                val respObj = JSONObject()
                respObj.put("code", -1)
                respObj.put("error", "Exception making network request")

                val errorCallback = "$callback('$id', $respObj);"
                jsEngine.evaluate(errorCallback)
            }
            jobs[id] = null
        }
    }
}
