package com.welsavel.ignite.cl.aidl.client.models

/**
 * Base of every successful result; [partnerMetaData] echoes the "partnerMetadata" sent with the
 * request.
 */
open class Response(var partnerMetaData: String? = null)
