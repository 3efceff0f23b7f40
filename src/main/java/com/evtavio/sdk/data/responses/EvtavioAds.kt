/*
 * Top-level response holding one non-null ads list, which may be empty.
 */
package com.evtavio.sdk.data.responses

data class EvtavioAds(
    val ads: List<Ad>
)
