/*
 * Wraps each model field so that a response keeps whatever JSON came back. The deserializer tries
 * the field's declared type and, when that fails, keeps the raw node as a JsonValue, while
 * JsonMissing stands for an absent property. getRequired and getOptional then decide whether an
 * absent or wrong-typed value throws UmaaasInvalidDataException. The serializer writes a known
 * value as an object and a JsonValue as its tree, so raw data is written back as it was read.
 */
package com.zalrevex.umaaas.core

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.ObjectCodec
import com.fasterxml.jackson.databind.BeanProperty
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.fasterxml.jackson.databind.deser.ContextualDeserializer
import com.fasterxml.jackson.databind.node.MissingNode
import com.fasterxml.jackson.databind.node.NullNode
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException

/**
 * A field of a model: either a known value of type [T], or the [JsonValue] read where no such value
 * stood. Reading a model never fails on a wrong-typed field; the typed accessors do.
 */
@JsonDeserialize(using = JsonField.Deserializer::class)
@JsonSerialize(using = JsonField.Serializer::class)
sealed class JsonField<out T : Any> {

    /**
     * Gives null for every JsonValue, including JsonMissing and JSON null, so a caller cannot tell
     * absent from wrong-typed here.
     */
    fun asKnown(): T? = (this as? KnownValue<T>)?.value

    fun asString(): String? = asKnown() as? String

    /**
     * A String field read as 5 is a JsonValue, because jsonMapper() refuses to coerce numbers to
     * text, so the message ends "invalid, received 5". A missing or null field gives the "not set"
     * message.
     */
    fun getRequired(name: String): T =
        asKnown()
            ?: throw UmaaasInvalidDataException(
                if (isAbsent()) "`$name` is not set" else "`$name` is invalid, received $this"
            )

    /**
     * Absent or null gives null, but a wrong-typed value still throws through getRequired.
     */
    fun getOptional(name: String): T? = if (isAbsent()) null else getRequired(name)

    private fun isAbsent(): Boolean = this is JsonValue && (node.isMissingNode || node.isNull)

    companion object {

        fun <T : Any> of(value: T): JsonField<T> = KnownValue(value)
    }

    internal class Deserializer(private val type: JavaType? = null) :
        BaseDeserializer<JsonField<*>>(JsonField::class), ContextualDeserializer {

        /**
         * Jackson calls this for each property, so each field gets a deserializer for its own type
         * argument, for example List<ApiToken> for a JsonField<List<ApiToken>>.
         */
        override fun createContextual(
            context: DeserializationContext,
            property: BeanProperty?,
        ): JsonDeserializer<*> = Deserializer(context.contextualType.containedType(0))

        /**
         * The node is read as a tree first, so a failed typed read can fall back to the same node,
         * kept whole as a JsonValue.
         */
        override fun ObjectCodec.deserialize(node: JsonNode): JsonField<*> =
            try {
                KnownValue(readValue<Any>(treeAsTokens(node), type))
            } catch (e: JsonProcessingException) {
                JsonValue.fromJsonNode(node)
            }

        /**
         * A JSON null becomes a JsonValue of NullNode rather than Kotlin null. isAbsent counts it
         * as absent, and it is written back as null, not left out.
         */
        override fun getNullValue(context: DeserializationContext): JsonField<*> =
            JsonValue.fromJsonNode(NullNode.instance)
    }

    internal class Serializer : BaseSerializer<JsonField<*>>(JsonField::class) {

        override fun serialize(
            value: JsonField<*>,
            generator: JsonGenerator,
            provider: SerializerProvider,
        ) {
            when (value) {
                is KnownValue -> generator.writeObject(value.value)
                is JsonValue -> generator.writeTree(value.node)
            }
        }

        // A missing field is left out when its model is written back.
        override fun isEmpty(provider: SerializerProvider, value: JsonField<*>): Boolean =
            value is JsonMissing
    }
}

internal class KnownValue<out T : Any>(val value: T) : JsonField<T>() {

    /**
     * Equality goes by the wrapped value, so two models read from the same JSON compare equal.
     */
    override fun equals(other: Any?): Boolean = other is KnownValue<*> && value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value.toString()
}

/** Any JSON value, kept as read. */
open class JsonValue internal constructor(internal val node: JsonNode) : JsonField<Nothing>() {

    override fun equals(other: Any?): Boolean = other is JsonValue && node == other.node

    override fun hashCode(): Int = node.hashCode()

    override fun toString(): String = node.toString()

    companion object {

        fun fromJsonNode(node: JsonNode): JsonValue = JsonValue(node)
    }
}

/** The value of a field that is absent from the input. */
class JsonMissing private constructor() : JsonValue(MissingNode.getInstance()) {

    companion object {

        /**
         * There is one shared instance, but equality still goes by node, so it equals any
         * JsonValue that holds MissingNode.
         */
        private val INSTANCE = JsonMissing()

        fun of(): JsonMissing = INSTANCE
    }
}
