/*
 * Adapts a Gson instance to Serializer: serialize writes any object as JSON text, and deserialize
 * parses that text back into the requested class.
 */
package com.dalronor.encryptor.serializer.gson

import com.dalronor.encryptor.serializer.Serializer
import com.google.gson.Gson

class GsonSerializer private constructor(private val gson: Gson) : Serializer {

    override fun serialize(value: Any): String = gson.toJson(value)

    override fun <T> deserialize(text: String, clazz: Class<T>): T = gson.fromJson(text, clazz)

    companion object {
        fun create(gson: Gson): Serializer = GsonSerializer(gson)
    }
}
