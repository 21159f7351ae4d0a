/*
 * Defines the cache contract, in which any implementation that does not override isCacheValid
 * always counts as valid.
 */
package com.quararen.datasource.cache

/**
 * description  本地缓存
 */

interface LocalCacheProvide<R>{
    fun load():R
    fun save(value:R)

    fun isCacheValid(): Boolean{
        return true
    }
}
