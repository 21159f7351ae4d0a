/*
 * Builds a LocalCacheProvide from two functions: save hands its value to saveCallResultFunc, load
 * returns whatever loadFromLocalFunc gives, and validity stays at the default of true.
 */
package com.quararen.datasource.cache

class SimpleChacheProvide<R>(private val saveCallResultFunc:(R)->Unit,
                             private val loadFromLocalFunc:()->R) : LocalCacheProvide<R> {

    override fun isCacheValid(): Boolean {
        return super.isCacheValid()
    }

    override fun save(value: R) {
        saveCallResultFunc(value)
    }

    override fun load(): R {
        return loadFromLocalFunc()
    }


}
