package sdk.ignite.client

/**
 * A client of the Ignite service: the requests built on IgniteBaseClient. The shared helpers for
 * them (IgniteServiceClient.IgniteHelpers.runSafely) are defined on this type.
 */
interface IgniteClient
