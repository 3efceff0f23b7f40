/*
 * Request payload that pairs a custom user with a list of attribute strings.
 */
package com.evtavio.sdk.data.requests

data class DeveloperData(
    val customUser: CustomUser,
    val attributes: List<String>
)
