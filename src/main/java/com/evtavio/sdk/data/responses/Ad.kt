/*
 * Immutable ad record bundling an id, CPM, creative and verification list.
 */
package com.evtavio.sdk.data.responses

data class Ad constructor(
    val id: String,
    val cpm: CPM,
    val creative: AdCreative,
    val verification: List<OMVerification>
)
