/*
 * Adapts a DbProvider to LocalCacheProvide by passing load and save straight through, keeping the
 * interface default of true for cache validity.
 */
package com.quararen.datasource.cache

class DbCacheProvider<T>(private val db: DbProvider<T>) : LocalCacheProvide<T> {
    interface DbProvider<T>{
        fun load():T
        fun save(value: T)
    }

    override fun isCacheValid(): Boolean {
        return super.isCacheValid()
    }

    override fun load(): T {
        return db.load()
    }

    override fun save(value: T) {
        db.save(value)
    }


}
