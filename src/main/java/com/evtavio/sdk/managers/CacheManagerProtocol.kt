package com.evtavio.sdk.managers

/**
 * Marks the managers that prefetch ads into the ad storage.
 */
interface CacheManagerProtocol
