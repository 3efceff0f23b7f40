/* Stand-in for the Usercentrics SDK's network resolver (resolver.NetworkResolver as this app's files import it): the type with the member this app's files call; no implementation here (nothing in the app creates one). */
package resolver

interface NetworkResolver {
    fun cdnBaseUrl(): String
}
