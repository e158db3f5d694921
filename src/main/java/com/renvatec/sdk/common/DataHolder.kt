/*
 * Reading an unset key gives null, and writing an existing key replaces its value.
 */
package com.renvatec.sdk.common

/**
 * 按 key 保存数据
 */
class DataHolder<T> {
    private val data = HashMap<String, T>()

    operator fun get(key: String): T? = data[key]

    operator fun set(key: String, value: T) {
        data[key] = value
    }
}
