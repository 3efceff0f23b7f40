/*
 * Lists the packages that an inventory reply carries, each by name only.
 */
package com.welsavel.ignite.cl.aidl.client.models

/**
 * Payload of an inventory reply.
 */
data class ApplicationPackageListData(val packages: List<Package>) {

    data class Package(val packageName: String)
}
