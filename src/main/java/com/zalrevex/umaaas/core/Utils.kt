package com.zalrevex.umaaas.core

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.ObjectCodec
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.cfg.CoercionAction
import com.fasterxml.jackson.databind.cfg.CoercionInputShape
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.databind.type.LogicalType
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException
import kotlin.reflect.KClass

/** Marks the classes that stand for an enum of the API while keeping values outside it. */
interface Enum

abstract class BaseDeserializer<T : Any>(type: KClass<T>) : StdDeserializer<T>(type.java) {

    override fun deserialize(parser: JsonParser, context: DeserializationContext): T =
        parser.codec.deserialize(parser.readValueAsTree())

    protected abstract fun ObjectCodec.deserialize(node: JsonNode): T

    /** Reads [node] as the type of [typeRef], or gives null when it does not read as that type. */
    protected fun <R> ObjectCodec.tryDeserialize(node: JsonNode, typeRef: TypeReference<R>): R? =
        try {
            readValue(treeAsTokens(node), typeRef)
        } catch (e: JsonProcessingException) {
            null
        }
}

abstract class BaseSerializer<T : Any>(type: KClass<T>) : StdSerializer<T>(type.java)

/**
 * The mapper the library reads and writes with: unknown properties are ignored, a number or boolean
 * is not coerced to text (so a wrong-typed field stays a [JsonValue]), and only the properties a
 * model marks are written, a [JsonMissing] one left out.
 */
fun jsonMapper(): JsonMapper =
    jacksonMapperBuilder()
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .disable(MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS)
        .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.ALWAYS))
        .build()
        .apply {
            coercionConfigFor(LogicalType.Textual).apply {
                listOf(CoercionInputShape.Integer, CoercionInputShape.Float, CoercionInputShape.Boolean)
                    .forEach { setCoercion(it, CoercionAction.Fail) }
            }
        }

/** Every element tied at the highest key, in order. */
internal fun <T, R : Comparable<R>> Sequence<T>.allMaxBy(selector: (T) -> R): List<T> {
    val scored = map { it to selector(it) }.toList()
    val max = scored.maxOfOrNull { it.second }
    return scored.filter { it.second == max }.map { it.first }
}

internal fun <T : Any> T?.getOrThrow(name: String): T =
    this ?: throw UmaaasInvalidDataException("`$name` is not present")

/** The value of a field that a builder cannot build without; unset, it throws [IllegalStateException]. */
internal fun <T : Any> checkRequired(name: String, value: T?): T =
    checkNotNull(value) { "`$name` is required but was not set" }
