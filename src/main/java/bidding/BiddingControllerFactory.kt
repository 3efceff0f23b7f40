package bidding

import app.jsengine.JsEngine

object BiddingControllerFactory {
    fun create(jsEngine: JsEngine): BiddingController = object : BiddingController {}
}
