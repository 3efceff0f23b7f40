/* Stand-in for the Odeeo SDK's AdData (io.odeeo.sdk.callbackData): a plain local replacement written from this app's calls; no network.
   Kotlin so that Kotlin callers read `eCPM` and Java callers call `getECPM()`. */
package io.odeeo.sdk.callbackData

class AdData(val eCPM: Double)
