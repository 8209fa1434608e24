package com.dalronor.encryptor.serializer

/**
 * Turns the objects an Encryptor stores into the text it encrypts, and back.
 */
interface Serializer {
    fun serialize(value: Any): String

    fun <T> deserialize(text: String, clazz: Class<T>): T
}
