/* Stand-in for the Usercentrics SDK's REST client (rest.RestClient as this app's files import it): the type with the member this app's files call; no implementation here (nothing in the app creates one), no network. */
package rest

interface RestClient {

    /** GETs [url] with [headers]; null: no response. */
    fun getSync2(url: String, headers: Map<String, String>): SingleItemListFactory?
}
