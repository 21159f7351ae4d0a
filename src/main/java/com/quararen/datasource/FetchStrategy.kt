package com.quararen.datasource

/** OnlyRemote always asks the remote; CacheFirst reads a valid local cache instead. */
enum class FetchStrategy {
    OnlyRemote, CacheFirst
}
