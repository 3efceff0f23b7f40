/* Stand-in for the Usercentrics SDK's REST response (rest.SingleItemListFactory as this app's files import it): only passed on by this app's files. */
package rest

/** A response of [RestClient]. */
class SingleItemListFactory
