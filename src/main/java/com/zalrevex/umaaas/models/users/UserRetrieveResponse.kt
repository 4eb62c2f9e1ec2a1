/*
 * Holds a user response that is either of two variants, or neither, keeping only the raw JSON.
 * Deserialization parses the same node as both variants, ranks the candidates by validity score
 * and keeps one. Serialization writes whichever variant is set, falling back to the raw JSON.
 * Callers branch with accept and a Visitor, and validate and validity both go through accept.
 * validate caches success in a flag so that later calls skip the work.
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

/** A user that is either an individual user or a business user. */
@JsonDeserialize(using = UserRetrieveResponse.Deserializer::class)
@JsonSerialize(using = UserRetrieveResponse.Serializer::class)
class UserRetrieveResponse
/**
 * The constructor is private, so instances come only from the two factories, which leave _json
 * null, or from Deserializer, which always stores the parsed node in _json.
 */
private constructor(
    private val individualUser: IndividualUser? = null,
    private val businessUser: BusinessUser? = null,
    private val _json: JsonValue? = null,
) {

    // This flag is set only after validate finishes without throwing, so a failed validation runs
    // again on the next call.
    private var validated: Boolean = false

    fun individualUser(): IndividualUser? = individualUser

    fun businessUser(): BusinessUser? = businessUser

    fun isIndividualUser(): Boolean = individualUser != null

    fun isBusinessUser(): Boolean = businessUser != null

    fun asIndividualUser(): IndividualUser = individualUser.getOrThrow("individualUser")

    fun asBusinessUser(): BusinessUser = businessUser.getOrThrow("businessUser")

    fun _json(): JsonValue? = _json

    // individualUser is checked first, so if both fields were set the business variant would never
    // be visited. With neither set, unknown receives _json, and by default it throws.
    fun <T> accept(visitor: Visitor<T>): T {
        return when {
            individualUser != null -> visitor.visitIndividualUser(individualUser)
            businessUser != null -> visitor.visitBusinessUser(businessUser)
            else -> visitor.unknown(_json)
        }
    }

    // hashCode and equals ignore _json, so two instances with neither variant set compare equal
    // whatever raw JSON they hold.
    override fun hashCode(): Int = Objects.hash(individualUser, businessUser)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is UserRetrieveResponse &&
            this.individualUser == other.individualUser &&
            this.businessUser == other.businessUser
    }

    override fun toString(): String =
        when {
            individualUser != null -> "UserRetrieveResponse{individualUser=$individualUser}"
            businessUser != null -> "UserRetrieveResponse{businessUser=$businessUser}"
            // The else branch below is reachable only when no field is set, which the factories
            // and Deserializer never produce, because each always supplies a non-null value.
            _json != null -> "UserRetrieveResponse{_unknown=$_json}"
            else -> throw IllegalStateException("Invalid UserRetrieveResponse")
        }

    companion object {

        fun ofIndividualUser(individualUser: IndividualUser) =
            UserRetrieveResponse(individualUser = individualUser)

        fun ofBusinessUser(businessUser: BusinessUser) =
            UserRetrieveResponse(businessUser = businessUser)
    }

    interface Visitor<out T> {

        fun visitIndividualUser(individualUser: IndividualUser): T

        fun visitBusinessUser(businessUser: BusinessUser): T

        fun unknown(json: JsonValue?): T {
            throw UmaaasInvalidDataException("Unknown UserRetrieveResponse: $json")
        }
    }

    // This visitor does not override unknown, so validating an instance with neither variant set
    // throws UmaaasInvalidDataException from the default unknown.
    fun validate(): UserRetrieveResponse = apply {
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

    // Only UmaaasInvalidDataException is turned into false; any other exception from validate
    // propagates to the caller.
    fun isValid(): Boolean =
        try {
            validate()
            true
        } catch (e: UmaaasInvalidDataException) {
            false
        }

    // Deserializer uses this score to rank candidates. An instance with neither variant set scores
    // 0, and variants score whatever their own validity returns.
    internal fun validity(): Int =
        accept(
            object : Visitor<Int> {
                override fun visitIndividualUser(individualUser: IndividualUser) =
                    individualUser.validity()

                override fun visitBusinessUser(businessUser: BusinessUser) =
                    businessUser.validity()

                override fun unknown(json: JsonValue?) = 0
            }
        )

    class Deserializer :
        BaseDeserializer<UserRetrieveResponse>(UserRetrieveResponse::class) {

        override fun ObjectCodec.deserialize(node: JsonNode): UserRetrieveResponse {
            val json = JsonValue.fromJsonNode(node)

            // A candidate drops out when tryDeserialize gives null. allMaxBy then keeps the
            // survivors that share the top validity, in sequence order, so the individual
            // candidate comes first.
            val bestMatches =
                sequenceOf(
                        tryDeserialize(node, jacksonTypeRef<IndividualUser>())?.let {
                            UserRetrieveResponse(individualUser = it, _json = json)
                        },
                        tryDeserialize(node, jacksonTypeRef<BusinessUser>())?.let {
                            UserRetrieveResponse(businessUser = it, _json = json)
                        },
                    )
                    .filterNotNull()
                    .allMaxBy { it.validity() }
                    .toList()

            // For example, if both candidates score 2 and both pass isValid, the individual one
            // wins. If only the business one passes, it wins. If neither passes, the individual
            // one is still returned.
            return when (bestMatches.size) {
                // This can happen if what we're deserializing is completely incompatible with all
                // the possible variants (e.g. deserializing from object).
                0 -> UserRetrieveResponse(_json = json)
                1 -> bestMatches.single()
                // If there's more than one match with the highest validity, then use the first
                // completely valid match, or simply the first match if none are completely
                // valid.
                else -> bestMatches.firstOrNull { it.isValid() } ?: bestMatches.first()
            }
        }
    }

    class Serializer :
        BaseSerializer<UserRetrieveResponse>(UserRetrieveResponse::class) {

        override fun serialize(
            value: UserRetrieveResponse,
            generator: JsonGenerator,
            provider: SerializerProvider
        ) {
            // The branches are checked in the same order as in accept. An instance with neither
            // variant set writes its stored JSON back out unchanged.
            when {
                value.individualUser != null -> generator.writeObject(value.individualUser)
                value.businessUser != null -> generator.writeObject(value.businessUser)
                value._json != null -> generator.writeObject(value._json)
                else -> throw IllegalStateException("Invalid UserRetrieveResponse")
            }
        }
    }
}
