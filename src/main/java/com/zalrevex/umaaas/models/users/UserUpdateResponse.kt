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

@JsonDeserialize(using = UserUpdateResponse.Deserializer::class)
@JsonSerialize(using = UserUpdateResponse.Serializer::class)
class UserUpdateResponse
private constructor(
    private val individualUser: IndividualUser? = null,
    private val businessUser: BusinessUser? = null,
    private val _json: JsonValue? = null,
) {

    fun individualUser(): IndividualUser? = individualUser

    fun businessUser(): BusinessUser? = businessUser

    fun isIndividualUser(): Boolean = individualUser != null

    fun isBusinessUser(): Boolean = businessUser != null

    fun asIndividualUser(): IndividualUser = individualUser.getOrThrow("individualUser")

    fun asBusinessUser(): BusinessUser = businessUser.getOrThrow("businessUser")

    fun _json(): JsonValue? = _json

    // Every construction path sets at most one variant, so unknown is reached only when both
    // variant fields are null.
    fun <T> accept(visitor: Visitor<T>): T {
        return when {
            individualUser != null -> visitor.visitIndividualUser(individualUser)
            businessUser != null -> visitor.visitBusinessUser(businessUser)
            else -> visitor.unknown(_json)
        }
    }

    private var validated: Boolean = false

    // The flag is set only after a pass with no exception, so a failed check leaves it false and
    // every later call checks and throws again. An unknown variant reaches the Visitor's default
    // unknown, which throws.
    fun validate(): UserUpdateResponse = apply {
        if (validated) {
            return@apply
        }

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

    // Only UmaaasInvalidDataException becomes false; any other exception from validate propagates.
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

                override fun visitBusinessUser(businessUser: BusinessUser) = businessUser.validity()

                // Unknown data scores 0, so it never outranks a variant that parsed.
                override fun unknown(json: JsonValue?) = 0
            }
        )

    // The json field is left out of equality and hashing, so a deserialized value equals one built
    // by the factory from the same variant.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is UserUpdateResponse &&
            individualUser == other.individualUser &&
            businessUser == other.businessUser
    }

    override fun hashCode(): Int {
        return Objects.hash(individualUser, businessUser)
    }

    override fun toString(): String {
        return when {
            individualUser != null -> "UserUpdateResponse{individualUser=$individualUser}"
            businessUser != null -> "UserUpdateResponse{businessUser=$businessUser}"
            _json != null -> "UserUpdateResponse{_unknown=$_json}"
            else -> throw IllegalStateException("Invalid UserUpdateResponse")
        }
    }

    companion object {

        fun ofIndividualUser(individualUser: IndividualUser) =
            UserUpdateResponse(individualUser = individualUser)

        fun ofBusinessUser(businessUser: BusinessUser) =
            UserUpdateResponse(businessUser = businessUser)
    }

    /**
     * An interface that defines how to map each variant of [UserUpdateResponse] to a value of type
     * [T].
     */
    interface Visitor<out T> {

        /** 个人客户 */
        fun visitIndividualUser(individualUser: IndividualUser): T

        /** 商家客户 */
        fun visitBusinessUser(businessUser: BusinessUser): T

        /**
         * Maps an unknown variant of [UserUpdateResponse] to a value of type [T].
         *
         * An instance of [UserUpdateResponse] can contain an unknown variant if it was deserialized
         * from data that doesn't match any known variant. For example, if the SDK is on an older
         * version than the API, then the API may respond with new variants that the SDK is unaware
         * of.
         *
         * @throws UmaaasInvalidDataException in the default implementation.
         */
        fun unknown(json: JsonValue?): T {
            // validate has no override for this, so this exception is what makes an unknown
            // variant fail validation.
            throw UmaaasInvalidDataException("Unknown UserUpdateResponse: $json")
        }
    }

    class Deserializer : BaseDeserializer<UserUpdateResponse>(UserUpdateResponse::class) {

        override fun ObjectCodec.deserialize(node: JsonNode): UserUpdateResponse {
            val json = JsonValue.fromJsonNode(node)

            // Both variants are tried against the same node, and each candidate keeps the raw
            // json. The order here matters: on a validity tie, IndividualUser is picked when it is
            // fully valid or when neither is.
            val bestMatches =
                sequenceOf(
                        tryDeserialize(node, jacksonTypeRef<IndividualUser>())?.let {
                            UserUpdateResponse(individualUser = it, _json = json)
                        },
                        tryDeserialize(node, jacksonTypeRef<BusinessUser>())?.let {
                            UserUpdateResponse(businessUser = it, _json = json)
                        },
                    )
                    .filterNotNull()
                    .allMaxBy { it.validity() }
                    .toList()

            // Candidates here all share the highest validity score among those that parsed.
            when (bestMatches.size) {
                // This can happen if what we're deserializing is completely incompatible with all
                // the possible variants (e.g. deserializing from array).
                0 -> return UserUpdateResponse(_json = json)
                1 -> return bestMatches.single()
                // If there's more than one match with the highest validity, then use the first
                // completely valid match, or simply the first match if none are completely valid.
                else -> return bestMatches.firstOrNull { it.isValid() } ?: bestMatches.first()
            }
        }
    }

    class Serializer : BaseSerializer<UserUpdateResponse>(UserUpdateResponse::class) {

        override fun serialize(
            value: UserUpdateResponse,
            generator: JsonGenerator,
            provider: SerializerProvider,
        ) {
            when {
                // The variant is written unwrapped, in the same shape it was read from, so the
                // output parses back through Deserializer; unknown data is written back as it was
                // received.
                value.individualUser != null -> generator.writeObject(value.individualUser)
                value.businessUser != null -> generator.writeObject(value.businessUser)
                value._json != null -> generator.writeObject(value._json)
                else -> throw IllegalStateException("Invalid UserUpdateResponse")
            }
        }
    }
}
