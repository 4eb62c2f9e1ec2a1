package com.zalrevex.umaaas.models.users

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.ObjectCodec
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.zalrevex.umaaas.core.BaseDeserializer
import com.zalrevex.umaaas.core.BaseSerializer
import com.zalrevex.umaaas.core.JsonValue
import com.zalrevex.umaaas.core.allMaxBy
import com.zalrevex.umaaas.core.getOrThrow
import com.zalrevex.umaaas.errors.UmaaasInvalidDataException
import java.util.Objects

@JsonDeserialize(using = UserDeleteResponse.Deserializer::class)
@JsonSerialize(using = UserDeleteResponse.Serializer::class)
class UserDeleteResponse private constructor(
    private val individualUser: IndividualUser? = null,
    private val businessUser: BusinessUser? = null,
    private val _json: JsonValue? = null,
) {

    /** Information about the deleted user */
    fun individualUser(): IndividualUser? = individualUser

    /** Information about the deleted business user */
    fun businessUser(): BusinessUser? = businessUser

    fun isIndividualUser(): Boolean = individualUser != null

    fun isBusinessUser(): Boolean = businessUser != null

    /** Information about the deleted user */
    fun asIndividualUser(): IndividualUser = individualUser.getOrThrow("individualUser")

    /** Information about the deleted business user */
    fun asBusinessUser(): BusinessUser = businessUser.getOrThrow("businessUser")

    fun _json(): JsonValue? = _json

    fun <T> accept(visitor: Visitor<T>): T {
        return when {
            // The individual variant is checked first; a deserialized instance also carries _json,
            // which is reached only when neither variant is set.
            individualUser != null -> visitor.visitIndividualUser(individualUser)
            businessUser != null -> visitor.visitBusinessUser(businessUser)
            else -> visitor.unknown(_json)
        }
    }

    private var validated: Boolean = false

    fun validate(): UserDeleteResponse = apply {
        if (!validated) {
            // This visitor has no unknown() override, so a value holding neither variant throws
            // UmaaasInvalidDataException here.
            accept(
                object : Visitor<Unit> {
                    override fun visitIndividualUser(individualUser: IndividualUser) {
                        individualUser.validate()
                    }

                    override fun visitBusinessUser(businessUser: BusinessUser) {
                        businessUser.validate()
                    }
                }
            )
            // Set only after the visit returns, so a failed validation is not cached and throws
            // again on the next call.
            validated = true
        }
    }

    fun isValid(): Boolean =
        try {
            validate()
            true
        } catch (e: UmaaasInvalidDataException) {
            false
        }

    /**
     * Returns a score indicating how many valid values are contained in this object recursively.
     *
     * Used for best match union deserialization.
     */
    internal fun validity(): Int =
        accept(
            object : Visitor<Int> {
                override fun visitIndividualUser(individualUser: IndividualUser) =
                    individualUser.validity()

                override fun visitBusinessUser(businessUser: BusinessUser) =
                    businessUser.validity()

                // An unknown variant scores lowest, so any parsed variant with a positive score
                // outranks it.
                override fun unknown(json: JsonValue?) = 0
            }
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Equality uses only the variant fields; the raw _json never affects it or hashCode.
        return other is UserDeleteResponse &&
            this.individualUser == other.individualUser &&
            this.businessUser == other.businessUser
    }

    override fun hashCode(): Int = Objects.hash(individualUser, businessUser)

    override fun toString(): String =
        when {
            individualUser != null -> "UserDeleteResponse{individualUser=$individualUser}"
            businessUser != null -> "UserDeleteResponse{businessUser=$businessUser}"
            _json != null -> "UserDeleteResponse{_unknown=$_json}"
            else -> throw IllegalStateException("Invalid UserDeleteResponse")
        }

    companion object {

        /** Information about the deleted user */
        fun ofIndividualUser(individualUser: IndividualUser) =
            UserDeleteResponse(individualUser = individualUser)

        /** Information about the deleted business user */
        fun ofBusinessUser(businessUser: BusinessUser) =
            UserDeleteResponse(businessUser = businessUser)
    }

    /** An interface that defines how to map each variant of [UserDeleteResponse] to a value of type [T]. */
    interface Visitor<out T> {

        /** Information about the deleted user */
        fun visitIndividualUser(individualUser: IndividualUser): T

        /** Information about the deleted business user */
        fun visitBusinessUser(businessUser: BusinessUser): T

        /**
         * Maps an unknown variant of [UserDeleteResponse] to a value of type [T].
         *
         * An instance of [UserDeleteResponse] can contain an unknown variant if it was deserialized from
         * data that doesn't match any known variant.
         *
         * @throws UmaaasInvalidDataException in the default implementation.
         */
        fun unknown(json: JsonValue?): T {
            // Reached by any visitor that does not override this when the instance holds neither
            // variant.
            throw UmaaasInvalidDataException("Unknown UserDeleteResponse: $json")
        }
    }

    internal class Deserializer : BaseDeserializer<UserDeleteResponse>(UserDeleteResponse::class) {

        override fun ObjectCodec.deserialize(node: JsonNode): UserDeleteResponse {
            val json = JsonValue.fromJsonNode(node)

            // Both variants are tried on the same node, and each keeps the raw JSON; the one whose
            // contents score highest on validity() is kept.
            val bestMatches =
                sequenceOf(
                        tryDeserialize(node, jacksonTypeRef<IndividualUser>())?.let {
                            UserDeleteResponse(individualUser = it, _json = json)
                        },
                        tryDeserialize(node, jacksonTypeRef<BusinessUser>())?.let {
                            UserDeleteResponse(businessUser = it, _json = json)
                        },
                    )
                    .filterNotNull()
                    .allMaxBy { it.validity() }
                    .toList()
            // Zero means no variant parsed at all; the raw JSON is kept so the value can still be
            // printed and serialized back out, but validate() and accept() with the default
            // visitor throw.
            return when (bestMatches.size) {
                // This can happen if what we're deserializing is completely incompatible with all
                // the possible variants (e.g. deserializing from boolean).
                0 -> UserDeleteResponse(_json = json)
                1 -> bestMatches.single()
                // If there's more than one match with the highest validity, then use the first
                // completely valid match, or simply the first match if none are completely valid.
                else -> bestMatches.firstOrNull { it.isValid() } ?: bestMatches.first()
            }
        }
    }

    internal class Serializer : BaseSerializer<UserDeleteResponse>(UserDeleteResponse::class) {

        override fun serialize(
            value: UserDeleteResponse,
            generator: JsonGenerator,
            provider: SerializerProvider,
        ) {
            // A typed variant is written from its object rather than from _json, so what is
            // written reflects the typed value, not the original input text.
            when {
                value.individualUser != null -> generator.writeObject(value.individualUser)
                value.businessUser != null -> generator.writeObject(value.businessUser)
                value._json != null -> generator.writeObject(value._json)
                else -> throw IllegalStateException("Invalid UserDeleteResponse")
            }
        }
    }
}
