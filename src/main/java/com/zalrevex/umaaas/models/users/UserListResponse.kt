/*
 * Models a value that is either an individual user or a business user, and keeps the raw JSON when
 * neither variant fits. The Deserializer tries to decode each incoming node as both variants and
 * ranks the candidates by their validity() score. The Serializer writes whichever variant is set,
 * or writes the raw JSON when neither is. Callers branch on the value through accept with a
 * Visitor, or through the is/as accessors. validate records a successful run in a flag, so later
 * calls skip the check, and equality and hashing compare only the two variants.
 */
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

@JsonDeserialize(using = UserListResponse.Deserializer::class)
@JsonSerialize(using = UserListResponse.Serializer::class)
class UserListResponse
/**
 * Instances come only from the companion factories, which set one variant and no JSON, or from the
 * Deserializer, which sets at most one variant together with the raw JSON.
 */
private constructor(
    private val individualUser: IndividualUser? = null,
    private val businessUser: BusinessUser? = null,
    private val _json: JsonValue? = null,
) {

    // Set only after the visitor finishes without throwing, so a failed validate is checked again
    // on the next call.
    private var validated: Boolean = false

    fun individualUser(): IndividualUser? = individualUser

    fun businessUser(): BusinessUser? = businessUser

    fun isIndividualUser(): Boolean = individualUser != null

    fun isBusinessUser(): Boolean = businessUser != null

    fun asIndividualUser(): IndividualUser = individualUser.getOrThrow("individualUser")

    fun asBusinessUser(): BusinessUser = businessUser.getOrThrow("businessUser")

    fun _json(): JsonValue? = _json

    // individualUser is checked first, so it would win if both variants were set; unknown may
    // receive a null _json.
    fun <T> accept(visitor: Visitor<T>): T {
        return when {
            individualUser != null -> visitor.visitIndividualUser(individualUser)
            businessUser != null -> visitor.visitBusinessUser(businessUser)
            else -> visitor.unknown(_json)
        }
    }

    // The anonymous visitor does not override unknown, so for an unknown variant the default
    // implementation throws UmaaasInvalidDataException and the flag stays false.
    fun validate(): UserListResponse = apply {
        if (!validated) {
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
            validated = true
        }
    }

    // Only UmaaasInvalidDataException is turned into false; any other exception from a variant's
    // validate propagates to the caller.
    fun isValid(): Boolean =
        try {
            validate()
            true
        } catch (e: UmaaasInvalidDataException) {
            false
        }

    // An unknown variant scores 0 here instead of throwing, which lets the Deserializer rank
    // candidates without failing.
    internal fun validity(): Int =
        accept(
            object : Visitor<Int> {
                override fun visitIndividualUser(individualUser: IndividualUser) =
                    individualUser.validity()

                override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.validity()

                override fun unknown(json: JsonValue?) = 0
            }
        )

    // _json is ignored, so a deserialized value equals a factory-built one with the same variant,
    // and two unknown values with different JSON compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is UserListResponse &&
            individualUser == other.individualUser &&
            businessUser == other.businessUser
    }

    override fun hashCode(): Int = Objects.hash(individualUser, businessUser)

    // Throws only when no variant and no JSON are set, a state that the factories and the
    // Deserializer never produce.
    override fun toString(): String =
        when {
            individualUser != null -> "UserListResponse{individualUser=$individualUser}"
            businessUser != null -> "UserListResponse{businessUser=$businessUser}"
            _json != null -> "UserListResponse{_unknown=$_json}"
            else -> throw IllegalStateException("Invalid UserListResponse")
        }

    companion object {

        fun ofIndividualUser(individualUser: IndividualUser) =
            UserListResponse(individualUser = individualUser)

        fun ofBusinessUser(businessUser: BusinessUser) =
            UserListResponse(businessUser = businessUser)
    }

    interface Visitor<out T> {

        fun visitIndividualUser(individualUser: IndividualUser): T

        fun visitBusinessUser(businessUser: BusinessUser): T

        /**
         * Maps an unknown variant of [UserListResponse] to a value of type [T].
         *
         * An instance of [UserListResponse] can contain an unknown variant if it was deserialized
         * from data that doesn't match any known variant. For example, if the SDK is on an older
         * version than the API, then the API may respond with new variants that the SDK is unaware
         * of.
         *
         * @throws UmaaasInvalidDataException in the default implementation.
         */
        fun unknown(json: JsonValue?): T {
            throw UmaaasInvalidDataException("Unknown UserListResponse: $json")
        }
    }

    internal class Deserializer :
        BaseDeserializer<UserListResponse>(UserListResponse::class) {

        override fun ObjectCodec.deserialize(node: JsonNode): UserListResponse {
            val json = JsonValue.fromJsonNode(node)

            // A variant whose decode yields null drops out, and every candidate tied for the
            // highest validity is kept; for example, scores of 3 for the individual decode and 3
            // for the business decode keep both, while 3 and 1 keep only the individual candidate.
            val bestMatches =
                sequenceOf(
                        tryDeserialize(node, jacksonTypeRef<IndividualUser>())?.let {
                            UserListResponse(individualUser = it, _json = json)
                        },
                        tryDeserialize(node, jacksonTypeRef<BusinessUser>())?.let {
                            UserListResponse(businessUser = it, _json = json)
                        },
                    )
                    .filterNotNull()
                    .allMaxBy { it.validity() }
                    .toList()

            return when (bestMatches.size) {
                // This can happen if what we're deserializing is completely incompatible with all
                // the possible variants (e.g. deserializing from boolean).
                0 -> UserListResponse(_json = json)
                1 -> bestMatches.single()
                // If there's more than one match with the highest validity, then use the first
                // completely valid match, or simply the first match if none are completely valid.
                else -> bestMatches.firstOrNull { it.isValid() } ?: bestMatches.first()
            }
        }
    }

    internal class Serializer :
        BaseSerializer<UserListResponse>(UserListResponse::class) {

        override fun serialize(
            value: UserListResponse,
            generator: JsonGenerator,
            provider: SerializerProvider
        ) {
            when {
                // A deserialized known variant is written back from its typed object and not from
                // _json, so fields the typed object drops are not emitted.
                value.individualUser != null -> generator.writeObject(value.individualUser)
                value.businessUser != null -> generator.writeObject(value.businessUser)
                value._json != null -> generator.writeObject(value._json)
                else -> throw IllegalStateException("Invalid UserListResponse")
            }
        }
    }
}
